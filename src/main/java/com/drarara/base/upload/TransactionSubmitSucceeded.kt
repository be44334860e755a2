/*
 * Finishes a transaction by setting its upload state to SUCCEEDED and then deleting it through the
 * service, in that order.
 */
package com.drarara.base.upload

import com.drarara.data.type.UploadState

private class TransactionSubmitSucceeded(
    private val service: UploadService,
    private val transactionId: Int,
) {
    suspend operator fun invoke() {
        service.changeTransactionUploadState(transactionId, UploadState.SUCCEEDED)
        service.deleteTransaction(transactionId)
    }
}
