/*
 * Holds a transaction id and a target UploadState, then passes them to the view model's
 * updateTransactionUploadState when invoked.
 */
package com.drarara.base.viewmodel

import com.drarara.data.type.UploadState

internal class TransactionUploadStateUpdate(
    private val viewModel: ListViewModel,
    private val transactionId: Int,
    private val uploadState: UploadState,
) {
    suspend operator fun invoke() {
        viewModel.updateTransactionUploadState(
            transactionId,
            uploadState,
        )
    }
}
