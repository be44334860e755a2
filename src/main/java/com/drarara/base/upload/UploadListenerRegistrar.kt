/*
 * Connects upload callbacks on a ListenerBuilder to UploadService. Each callback logs its
 * arguments and forwards them to the service, which records upload ids, progress, merge events and
 * errors. Upload ids go by file id, while progress and errors carry both the file id and the
 * transaction id.
 */
package com.drarara.base.upload

import com.drarara.base.upload.model.FileInfo
import com.drarara.data.type.MergeType
import uc.Logger

internal class UploadListenerRegistrar(
    private val service: UploadService
) : (ListenerBuilder) -> Unit {
    override fun invoke(builder: ListenerBuilder) {
        builder.updateUploadId { fileInfo: FileInfo, uploadId: String ->
            Logger.log("blockUploadTask updateUploadId() called with: fileInfo = $fileInfo, s = $uploadId")

            service.updateUploadId(fileInfo.id, uploadId)
        }
        builder.onProgress { fileInfo: FileInfo, progress: Float ->
            Logger.log("blockUploadTask onProgress() called with: fileInfo = $fileInfo, fl = $progress")
            service.updateUploadProgress(fileInfo.id, fileInfo.transactionId, progress)
        }
        builder.onMerge { fileInfo: FileInfo, mergeType: MergeType ->
            Logger.log("blockUploadTask onMerge() called  with: fileInfo = $fileInfo, mergeType = $mergeType")
            // The merge callback passes only the transaction id and merge type, so merges are
            // tracked per transaction rather than per file.
            service.updateMergeInfo(fileInfo.transactionId, mergeType)
        }
        builder.onError { fileInfo: FileInfo, progress: Float, errorMsg: String ->
            Logger.log("blockUploadTask onError() called with: fileInfo = $fileInfo, fl = $progress, s = $errorMsg")
            service.uploadError(fileInfo.id, fileInfo.transactionId, progress, errorMsg)
        }
    }
}
