/*
 * Looks up the current user's transaction by number and returns its id only in the not-recorded,
 * not-uploaded or failed states; a missing row yields null.
 */
package com.drarara.base.viewmodel

import com.drarara.data.type.UploadState

/**
 * 按交易号查询交易，仅当其处于未录制、未上传或失败状态时返回交易 id。
 */
internal class TransactionDetailQuery(
    private val viewModel: ListViewModel,
    private val transactionNo: String,
) {
    suspend operator fun invoke(): Int? {
        val entity =
            viewModel.transactionRepository.database.transactionDao()
                .queryByTransactionNo(viewModel.userId, transactionNo)
                ?: return null
        // With no else branch, any new UploadState value must be placed in one of these groups; a
        // null state returns null.
        return when (entity.uploadState) {
            UploadState.UPLOAD_WAITING,
            UploadState.SUBMIT_WAITING,
            UploadState.UPLOADING,
            UploadState.SUBMITTING,
            UploadState.MERGE_WAITING,
            UploadState.MERGING,
            UploadState.SUCCEEDED,
            null,
            -> null

            UploadState.NOT_RECORD,
            UploadState.NOT_UPLOAD,
            UploadState.UPLOAD_FAILED,
            UploadState.MERGE_FAILED,
            UploadState.SUBMIT_FAILED,
            -> entity.id
        }
    }
}
