/*
 * Records a failed submission by setting the given transaction's upload state to SUBMIT_FAILED
 * through the service.
 */
package com.drarara.base.upload

import com.drarara.data.type.UploadState

private class TransactionSubmitFailed(
    private val service: UploadService,
    private val transactionId: Int
) {
    suspend operator fun invoke() {
        service.changeTransactionUploadState(transactionId, UploadState.SUBMIT_FAILED)
    }
}
