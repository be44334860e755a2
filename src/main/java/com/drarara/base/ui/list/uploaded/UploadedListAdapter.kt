/*
 * Shows paged uploaded transactions in a RecyclerView, and shows a single placeholder row whenever
 * the paged data holds nothing. Item count, view type and the full bind all test the underlying
 * paged count, so with zero items position 0 becomes an EmptyListItemView. The diff callback
 * matches items by id. When the contents of a matched item differ, it builds a Bundle of only the
 * changed fields, and the payload bind overload applies those keys to the existing
 * UploadedItemView instead of rebinding the whole row.
 */
package com.drarara.base.ui.list.uploaded

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drarara.base.R
import com.drarara.base.ui.list.ListItemType
import com.drarara.base.ui.list.notifyEmptyRowChanges
import com.drarara.base.ui.list.view.EmptyListItemView
import com.drarara.data.model.Transaction
import com.drarara.data.type.AuditState
import androidx.paging.PagingDataAdapter

class UploadedListAdapter : PagingDataAdapter<Transaction.Uploaded, UploadedListAdapter.UploadedViewHolder>(diffCallBack) {
    init {
        // Runs once while the adapter is built, before any PagingData has been submitted.
        notifyEmptyRowChanges()
    }

    // An empty list still shows one placeholder item.
    override fun getItemCount(): Int {
        // Example: 0 paged items gives 1 row for the placeholder; 5 paged items gives 5 rows.
        return if (super.getItemCount() == 0)
            1
        else
            super.getItemCount()
    }

    /**
     * The position is ignored: the type depends only on whether the paged data is empty, so all
     * rows share one type at any time.
     */
    override fun getItemViewType(position: Int): Int {
        return if (super.getItemCount() == 0)
            ListItemType.EMPTY.typeCode
        else
            ListItemType.UPLOADED.typeCode
    }

    /**
     * Any view type other than UPLOADED, including EMPTY, produces the placeholder view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadedViewHolder {
        return UploadedViewHolder(
            if (viewType == ListItemType.UPLOADED.typeCode)
                UploadedItemView(parent.context)
            else
                EmptyListItemView(parent.context)
        )
    }

    override fun onBindViewHolder(holder: UploadedViewHolder, position: Int) {
        // The decision rests on the paged count, not on the holder, so the placeholder content is
        // set only while no data exists; a holder of the other view type is left untouched.
        if (super.getItemCount() == 0) {
            when (holder.item) {
                is EmptyListItemView -> {
                    holder.item.setContent(
                        R.drawable.drarara_recycler_item_empty_list,
                        R.string.drarara_recycler_item_empty_list_uploaded
                    )
                }
            }
        } else {
            // getItem returns null for a position that is a paging placeholder not yet loaded; in
            // that case an UploadedItemView keeps whatever it showed before.
            val item = getItem(position)
            if (item != null) {
                when (holder.item) {
                    is UploadedItemView -> {
                        holder.item.updateTitle(item.transactionTitle)
                        holder.item.updateTransactionNo(item.transactionNo)
                        holder.item.updatePolicyHolder(item.policyHolderName)
                        holder.item.updateTime(item.makeTime)
                        holder.item.updateState(item.auditState)
                    }
                }
            } else {
                when (holder.item) {
                    is EmptyListItemView -> {
                        holder.item.setContent(
                            R.drawable.drarara_recycler_item_empty_list,
                            R.string.drarara_recycler_item_empty_list_uploaded
                        )
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: UploadedViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind; the base three-argument overload forwards to
        // the two-argument onBindViewHolder above.
        if (payloads.isNotEmpty()) {
            // Every payload is read in order. Each key present in a Bundle updates just that
            // field and leaves the rest of the row as bound.
            for (payload in payloads) if (payload is Bundle && holder.item is UploadedItemView) {
                if (payload.containsKey("transactionTitle")) {
                    holder.item.updateTitle(payload.getString("transactionTitle", ""))
                }
                if (payload.containsKey("transactionNo")) {
                    holder.item.updateTransactionNo(payload.getString("transactionNo", ""))
                }
                if (payload.containsKey("policyHolderName")) {
                    holder.item.updatePolicyHolder(payload.getString("policyHolderName", ""))
                }
                if (payload.containsKey("makeTime")) {
                    // The key is present here, so the "0" fallback only applies when the stored
                    // value is null.
                    holder.item.updateTime(payload.getString("makeTime", "0"))
                }
                if (payload.containsKey("auditState")) {
                    // The untyped read is checked below, so a null or non-AuditState value is
                    // skipped.
                    val state = payload.getSerializable("auditState")
                    if (state is AuditState) {
                        holder.item.updateState(state)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * The row view is exposed as item so the bind methods can type-check it and pick which setters
     * to call.
     */
    class UploadedViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    companion object {
        private val diffCallBack = object : DiffUtil.ItemCallback<Transaction.Uploaded>() {
            override fun areItemsTheSame(oldItem: Transaction.Uploaded, newItem: Transaction.Uploaded): Boolean {
                // Identity is by id alone, so the same id with other fields changed is treated as
                // a content change of one row rather than a remove plus insert.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Transaction.Uploaded, newItem: Transaction.Uploaded): Boolean {
                // Uses equals on the whole item; only when this returns false does DiffUtil ask
                // getChangePayload for a payload.
                return oldItem == newItem
            }

            // Collects only the changed fields so the item can be updated partially.
            override fun getChangePayload(oldItem: Transaction.Uploaded, newItem: Transaction.Uploaded): Any {
                // Example: if only auditState differs, the Bundle holds just "auditState", and the
                // payload bind calls updateState and nothing else.
                return Bundle().apply {
                    if (newItem.policyHolderName != oldItem.policyHolderName) {
                        putString("policyHolderName", newItem.policyHolderName)
                    }
                    if (newItem.auditState != oldItem.auditState) {
                        putSerializable("auditState", newItem.auditState)
                    }
                    if (newItem.transactionNo != oldItem.transactionNo) {
                        putString("transactionNo", newItem.transactionNo)
                    }
                    if (newItem.makeTime != oldItem.makeTime) {
                        putString("makeTime", newItem.makeTime)
                    }
                    if (newItem.transactionTitle != oldItem.transactionTitle) {
                        putString("transactionTitle", newItem.transactionTitle)
                    }
                }
            }
        }
    }
}
