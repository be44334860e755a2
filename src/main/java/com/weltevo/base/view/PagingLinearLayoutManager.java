/*
 * LinearLayoutManager whose child layout swallows IndexOutOfBoundsException, so the exception does
 * not reach the caller.
 */
package com.weltevo.base.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性布局管理器
 */
public final class PagingLinearLayoutManager extends LinearLayoutManager {

    public PagingLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the layout pass throws this exception, it is discarded and that pass simply ends
        // early.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // 忽略数组越界异常
        }
    }

}
