package com.drarara.base.ui.list

import android.annotation.SuppressLint
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项类型：空列表占位与三种业务单行。typeCode is the RecyclerView view type.
 */
enum class ListItemType(val typeCode: Int) {
    EMPTY(0),
    TODO(1),
    REBUT(2),
    UPLOADED(3)
}

/**
 * The list adapters count one EMPTY row while their paged list is empty, so the first paged rows
 * and the last ones to go change that row as well: the list then binds all its rows anew.
 */
@SuppressLint("NotifyDataSetChanged")
internal fun PagingDataAdapter<*, *>.notifyEmptyRowChanges() = registerAdapterDataObserver(
    object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (this@notifyEmptyRowChanges.itemCount == itemCount) notifyDataSetChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            if (getItemViewType(0) == ListItemType.EMPTY.typeCode) notifyDataSetChanged()
        }
    }
)
