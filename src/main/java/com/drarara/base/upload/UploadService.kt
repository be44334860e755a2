package com.drarara.base.upload

import android.widget.Toast
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.drarara.data.type.MergeType
import com.drarara.data.type.UploadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadService : LifecycleService() {

    /**
     * Waits 5000 ms (1000 * 5) on the main thread, then stops the service.
     */
    private suspend fun tasksAllFailed() = withContext(Dispatchers.Main) {
        delay(1000 * 5)
        stopSelf()
    }

    /**
     * Runs in lifecycleScope, so the state change is cancelled if the service is destroyed first.
     */
    private fun submitState(transactionId: Int) {
        lifecycleScope.launch {
            changeTransactionUploadState(transactionId, UploadState.SUBMITTING)
        }
    }

    /**
     * Toast must be shown on the main thread, hence the context switch.
     */
    private suspend fun uploadError(message: String) = withContext(Dispatchers.Main) {
        Toast.makeText(this@UploadService, message, Toast.LENGTH_SHORT).show()
    }

    private fun updateMergeInfo(type: MergeType, transactionId: Int) {
        lifecycleScope.launch {
            when (type) {
                MergeType.WAITING_UPLOADED -> {
                    changeTransactionUploadState(transactionId, UploadState.UPLOADING)
                }
                MergeType.WAITING -> {
                    changeTransactionUploadState(transactionId, UploadState.MERGE_WAITING)
                }
                MergeType.RUNNING -> {
                    changeTransactionUploadState(transactionId, UploadState.MERGING)
                }
                MergeType.FAILED -> {
                    changeTransactionUploadState(transactionId, UploadState.MERGE_FAILED)
                    // The flag is cleared before startHandleUploadTasks runs, so the next handling
                    // pass starts with it false.
                    isItemUploading.set(false)
                    startHandleUploadTasks()
                }
                // Success leads to submitTransaction rather than to a direct state change.
                MergeType.SUCCESS -> {
                    submitTransaction(transactionId)
                }
                else -> {}
            }
        }
    }
}
