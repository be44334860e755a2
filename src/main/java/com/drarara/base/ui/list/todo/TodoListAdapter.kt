package com.drarara.base.ui.list.todo

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.drarara.base.R
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.base.ui.list.ListItemType
import com.drarara.base.ui.list.notifyEmptyRowChanges
import com.drarara.base.ui.list.view.EmptyListItemView
import com.drarara.data.type.AuditState
import com.drarara.data.type.UploadState
import com.weltevo.base.extension.onClick

import java.util.HashMap


class TodoListAdapter(private val actionCallback: ActionCallback) :
    PagingDataAdapter<TransactionAndFileModel, TodoListAdapter.TodoItemViewHolder>(diffCallBack) {
    init {
        notifyEmptyRowChanges()
    }

    // An empty list still shows one item: the empty-state view.
    override fun getItemCount(): Int {
        return if (super.getItemCount() == 0) {
            1
        } else {
            super.getItemCount()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (super.getItemCount() == 0) {
            ListItemType.EMPTY.typeCode
        } else {
            ListItemType.TODO.typeCode
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TodoItemViewHolder {
        val item = if (viewType == ListItemType.TODO.typeCode) {
            ToDoItemView(parent.context)
        } else {
            val emptyItem = EmptyListItemView(parent.context)
            // The empty view's image gets vertical bias 0.35, which sets it above centre, but only
            // when its params are ConstraintLayout.LayoutParams.
            val layoutParams = emptyItem.image.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.verticalBias = 0.35f
            }
            // Setting layoutParams again makes the view lay out with the changed bias.
            emptyItem.image.layoutParams = layoutParams
            emptyItem
        }
        return TodoItemViewHolder(item)
    }

    override fun onBindViewHolder(holder: TodoItemViewHolder, position: Int) {
        if (super.getItemCount() == 0) {
            if (holder.item is EmptyListItemView) {
                (holder.item as EmptyListItemView).setContent(
                    R.drawable.drarara_recycler_item_empty_list,
                    R.string.drarara_recycler_item_empty_list_todo
                )
            }
        } else {
            // getItem returns null for a position that is not yet loaded.
            val item = getItem(position)
            if (item != null) {
                if (holder.item is ToDoItemView) {
                    holder.item.setTransaction(item, actionCallback)
                    holder.item.onClick {
                        // Detail and record-and-upload use the id captured at bind time, because
                        // the id also keys areItemsTheSame and does not change for a row.
                        actionCallback.onDetailClick(item.todo.id)
                    }
                    holder.item.recordAndUpload.onClick {
                        actionCallback.onRecordAndUploadClick(item.todo.id)
                    }
                    holder.item.edit.onClick {
                        // currentItem reads the item at click time, so a transactionNo changed by
                        // a payload bind is reported; the payload bind does not set these click
                        // actions again.
                        actionCallback.onEditClick(currentItem(holder, item).todo.transactionNo)
                    }
                    holder.item.delete.onClick {
                        actionCallback.onDeleteClick(currentItem(holder, item).todo.transactionNo)
                    }
                }
            } else {
                if (holder.item is EmptyListItemView) {
                    (holder.item as EmptyListItemView).setContent(
                        R.drawable.drarara_recycler_item_empty_list,
                        R.string.drarara_recycler_item_empty_list_todo
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: TodoItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // Only the first payload is read, because every payload from this adapter's diff is
            // the same updateBundles map. A first payload that is not a HashMap leaves the row
            // unchanged.
            payloads[0].let {
                if (it is HashMap<*, *>) {
                    // The pending bundles are keyed by the todo id, not by the position.
                    val bundle = it[getItem(position)?.todo?.id]
                    if (bundle is Bundle) {
                        updateItem(holder, bundle)
                    } else {
                        onBindViewHolder(holder, position)
                    }
                }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    private fun currentItem(
        holder: TodoItemViewHolder,
        fallback: TransactionAndFileModel
    ): TransactionAndFileModel {
        // bindingAdapterPosition is NO_POSITION while the holder is not tied to an adapter
        // position, and then the item captured at bind is used.
        val position = holder.bindingAdapterPosition
        return if (position == RecyclerView.NO_POSITION) fallback else getItem(position) ?: fallback
    }

    private fun updateItem(holder: TodoItemViewHolder, bundle: Bundle) {
        // An empty Bundle, for example one already cleared by an earlier bind of the same id, has
        // nothing to apply.
        if (bundle.isEmpty()) return
        if (holder.item !is ToDoItemView) {
            return
        }
        // Take the pending changes and reset the shared bundle for the next diff.
        @Suppress("DEPRECATION")
        val updateBundle = bundle.clone() as Bundle
        bundle.clear()
        if (updateBundle.containsKey("uploadedProgress")) {
            holder.item.updateUploadProgress(
                true,
                updateBundle.getFloat("uploadedProgress")
            )
        }
        if (updateBundle.containsKey("policyHolderName")) {
            holder.item.updatePolicyHolderName(
                updateBundle.getString("policyHolderName", "")
            )
        }
        if (updateBundle.containsKey("transactionNo")) {
            holder.item.updateTransactionNo(
                updateBundle.getString("transactionNo", "")
            )
        }
        if (updateBundle.containsKey("makeTime")) {
            holder.item.updateMakeTime(
                updateBundle.getString("makeTime", "")
            )
        }
        if (updateBundle.containsKey("transactionTitle")) {
            holder.item.updateTransactionTitle(
                updateBundle.getString("transactionTitle", "")
            )
        }
        if (updateBundle.containsKey("uploadState")) {
            updateBundle.getSerializable("uploadState").let { state ->
                if (state is UploadState) {
                    holder.item.updateUploadState(state)
                }
            }
        }
        if (updateBundle.containsKey("auditState")) {
            updateBundle.getSerializable("auditState").let { state ->
                if (state is AuditState) {
                    holder.item.updateAuditState(state)
                }
            }
        }
        // The value can be null, because getChangePayload stores null when the new file or its
        // thumbnail is absent.
        if (updateBundle.containsKey("videoThumbnail")) {
            holder.item.updateVideoThumbnail(
                updateBundle.getString("videoThumbnail")
            )
        }
    }

    class TodoItemViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    companion object {
        /**
         * Entries are only added here and are not removed; their Bundles are emptied when they are
         * applied.
         */
        private val updateBundles = hashMapOf<Int, Bundle>()

        private val diffCallBack = object : DiffUtil.ItemCallback<TransactionAndFileModel>() {
            override fun areContentsTheSame(
                oldItem: TransactionAndFileModel,
                newItem: TransactionAndFileModel
            ): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: TransactionAndFileModel,
                newItem: TransactionAndFileModel
            ): Boolean {
                return oldItem.todo.id == newItem.todo.id
            }

            // Accumulates the changed fields per todo id; the whole map is the payload.
            override fun getChangePayload(
                oldItem: TransactionAndFileModel,
                newItem: TransactionAndFileModel
            ): Any? {
                val oldItemElement = oldItem.todo
                val newItemElement = newItem.todo
                // getOrPut reuses the id's Bundle, so changes accumulate until updateItem clears
                // it. Example: a title change in one diff and an auditState change in the next are
                // both applied at the next bind.
                val bundle = updateBundles.getOrPut(key = newItem.todo.id, defaultValue = { Bundle() })
                if (newItemElement.policyHolderName != oldItemElement.policyHolderName) {
                    bundle.putString("policyHolderName", newItemElement.policyHolderName)
                }
                if (newItemElement.transactionNo != oldItemElement.transactionNo) {
                    bundle.putString("transactionNo", newItemElement.transactionNo)
                }
                if (newItemElement.makeTime != oldItemElement.makeTime) {
                    bundle.putString("makeTime", newItemElement.makeTime)
                }
                if (newItemElement.transactionTitle != oldItemElement.transactionTitle) {
                    bundle.putString("transactionTitle", newItemElement.transactionTitle)
                }
                if (newItemElement.uploadState != oldItemElement.uploadState) {
                    bundle.putSerializable("uploadState", newItemElement.uploadState)
                }
                if (newItemElement.auditState != oldItemElement.auditState) {
                    bundle.putSerializable("auditState", newItemElement.auditState)
                }
                // With safe calls, a missing file on either side compares as a null thumbnail.
                if (newItem.file?.videoThumbnail != oldItem.file?.videoThumbnail) {
                    bundle.putString("videoThumbnail", newItem.file?.videoThumbnail)
                }
                // Progress is recorded only while the new uploadState is UPLOADING. Example: 0.4
                // to 0.6 while uploading stores 0.6, and a missing file stores 0f.
                if (newItemElement.uploadState == UploadState.UPLOADING) {
                    if (!(newItem.file?.uploadedProgress == oldItem.file?.uploadedProgress)) {
                        bundle.putFloat("uploadedProgress", newItem.file?.uploadedProgress ?: 0f)
                    }
                }
                // The whole map is returned, not this item's Bundle, and the payload bind picks
                // the entry by id.
                return updateBundles
            }
        }
    }
}
