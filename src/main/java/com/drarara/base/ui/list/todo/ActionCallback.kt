/*
 * Row actions: ids for detail and upload, transaction numbers for edit and delete.
 */
package com.drarara.base.ui.list.todo

interface ActionCallback {
    fun onDetailClick(id: Int)
    fun onEditClick(transactionNo: String)
    fun onRecordAndUploadClick(id: Int)
    fun onDeleteClick(transactionNo: String)
}
