/*
 * Lays out RecyclerView items in a linear list while swallowing index errors raised during layout.
 */
package com.drarara.base.ui.list

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class PagingLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ) {
        // When an IndexOutOfBoundsException is thrown, that layout pass is abandoned instead of
        // crashing the app.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // Layout index errors are ignored
        }
    }
}
