/*
 * Shows a paged list of rebut transactions in a RecyclerView, with a single empty-state row while
 * the paged data has no items. getItemCount, getItemViewType and both full and payload binds test
 * super.getItemCount() == 0 to choose between the empty view and RebutItemView rows. The diff
 * callback matches items by id, and for a changed item it builds a Bundle holding only the changed
 * fields. The payload bind reads those same keys to update parts of the row, and falls back to the
 * full bind when no payload arrives. A row click passes that row's transactionNo to the
 * CheckRebutReasonCallback.
 */
package com.drarara.base.ui.list.rebut

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.drarara.base.R
import com.drarara.base.ui.list.ListItemType
import com.drarara.base.ui.list.notifyEmptyRowChanges
import com.drarara.base.ui.list.view.EmptyListItemView
import com.drarara.data.model.Transaction
import com.drarara.data.type.AuditState
import com.weltevo.base.extension.onClick

class RebutListAdapter(private val callback: CheckRebutReasonCallback) :
    PagingDataAdapter<Transaction.Rebut, RebutListAdapter.RebutViewHolder>(diffCallBack) {

    init {
        notifyEmptyRowChanges()
    }

    // An empty list still shows one item: the empty-state view.
    override fun getItemCount(): Int {
        // Example: 0 paged items gives 1, so the empty row has a slot; 5 paged items gives 5.
        return if (super.getItemCount() == 0) {
            1
        } else {
            super.getItemCount()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The position is ignored, so when any data is loaded every row is REBUT.
        return if (super.getItemCount() == 0) {
            ListItemType.EMPTY.typeCode
        } else {
            ListItemType.REBUT.typeCode
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RebutViewHolder {
        // Any view type other than REBUT's code gets the empty view.
        val item = if (viewType == ListItemType.REBUT.typeCode) {
            RebutItemView(parent.context)
        } else {
            EmptyListItemView(parent.context)
        }
        return RebutViewHolder(item)
    }

    override fun onBindViewHolder(holder: RebutViewHolder, position: Int) {
        // This tests the paged count, since the overridden getItemCount is never 0.
        if (super.getItemCount() == 0) {
            if (holder.item is EmptyListItemView) {
                (holder.item as EmptyListItemView).setContent(
                    R.drawable.drarara_recycler_item_empty_list,
                    R.string.drarara_recycler_item_empty_list_rebut
                )
            }
        } else {
            // getItem can return null for a position not yet loaded, and only an EmptyListItemView
            // holder is then given content.
            val rebut = getItem(position)
            if (rebut != null) {
                if (holder.item is RebutItemView) {
                    holder.item.updateTitle(rebut.transactionTitle)
                    holder.item.updateTransactionNo(rebut.transactionNo)
                    holder.item.updatePolicyHolder(rebut.policyHolderName)
                    holder.item.updateTime(rebut.makeTime)
                    holder.item.updateState(rebut.auditState)
                    // The click action is set on every full bind, so a recycled view reports the
                    // transactionNo of the item now bound.
                    holder.item.container.onClick {
                        callback.onClick(rebut.transactionNo)
                    }
                }
            } else {
                if (holder.item is EmptyListItemView) {
                    (holder.item as EmptyListItemView).setContent(
                        R.drawable.drarara_recycler_item_empty_list,
                        R.string.drarara_recycler_item_empty_list_rebut
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: RebutViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Every payload is read in order, and its keys must match those written in
        // getChangePayload. With no payload, the full bind runs instead.
        if (payloads.isNotEmpty()) {
            // Several Bundles may arrive together, and a later one overwrites fields set by an
            // earlier one.
            payloads.forEach {
                if (it is Bundle && holder.item is RebutItemView) {
                    if (it.containsKey("transactionTitle")) {
                        holder.item.updateTitle(it.getString("transactionTitle", ""))
                    }
                    if (it.containsKey("transactionNo")) {
                        val transactionNo = it.getString("transactionNo", "")
                        holder.item.updateTransactionNo(transactionNo)
                        // The click action is replaced together with the number, so the callback
                        // gets the new transactionNo.
                        holder.item.container.onClick {
                            callback.onClick(transactionNo)
                        }
                    }
                    if (it.containsKey("policyHolderName")) {
                        holder.item.updatePolicyHolder(it.getString("policyHolderName", ""))
                    }
                    if (it.containsKey("makeTime")) {
                        holder.item.updateTime(it.getString("makeTime", "0"))
                    }
                    if (it.containsKey("auditState")) {
                        // A value that is not an AuditState, including null, is skipped.
                        it.getSerializable("auditState").let { state ->
                            if (state is AuditState) {
                                holder.item.updateState(state)
                            }
                        }
                    }
                }
            }
        } else {
            // With empty payloads the base implementation calls the two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    @Suppress("All")
    class RebutViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    companion object {
        private val diffCallBack = object : DiffUtil.ItemCallback<Transaction.Rebut>() {
            override fun areContentsTheSame(
                oldItem: Transaction.Rebut,
                newItem: Transaction.Rebut
            ): Boolean {
                // Depends on Transaction.Rebut equality, and getChangePayload runs only when this
                // returns false for items that share an id.
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: Transaction.Rebut,
                newItem: Transaction.Rebut
            ): Boolean {
                // Example: a row with the same id but a new auditState counts as the same item
                // with changed content, so it gets a payload.
                return oldItem.id == newItem.id
            }

            // Collects only the changed fields so the item can be updated partially.
            override fun getChangePayload(
                oldItem: Transaction.Rebut,
                newItem: Transaction.Rebut
            ): Any? {
                // A new Bundle is made on each call, and each changed field is stored under the
                // key the payload bind reads.
                val bundle = Bundle()
                if (newItem.policyHolderName != oldItem.policyHolderName) {
                    bundle.putString("policyHolderName", newItem.policyHolderName)
                }
                if (newItem.auditState != oldItem.auditState) {
                    bundle.putSerializable("auditState", newItem.auditState)
                }
                if (newItem.transactionNo != oldItem.transactionNo) {
                    bundle.putString("transactionNo", newItem.transactionNo)
                }
                if (newItem.makeTime != oldItem.makeTime) {
                    bundle.putString("makeTime", newItem.makeTime)
                }
                if (newItem.transactionTitle != oldItem.transactionTitle) {
                    bundle.putString("transactionTitle", newItem.transactionTitle)
                }
                return bundle
            }
        }
    }
}
