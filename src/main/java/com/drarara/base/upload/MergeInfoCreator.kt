/*
 * Builds the MergeInfo for one transaction file from file fields, transaction fields, and the SDK
 * config and user serialized with Gson. It also includes two tip strings fetched concurrently from
 * the service.
 */
package com.drarara.base.upload

import com.google.gson.Gson
import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.database.entity.TransactionFileEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.io.File

private class MergeInfoCreator(
    private val service: UploadService,
    private val transactionFile: TransactionFileEntity,
    private val transaction: TransactionEntity
) {
    suspend fun build(scope: CoroutineScope): MergeInfo {
        // The list holds only this file's id, so it serializes to a one-element JSON array and the
        // count passed below is always "1".
        val ids = mutableListOf<String>().apply {
            add(transactionFile.id)
        }
        // Both tip reads start before either is awaited, so they run concurrently in the caller's
        // scope, and a failure in either is thrown from its await().
        val allTips = scope.async { service.readTips(transactionFile.tipsPath) }
        val tips = scope.async { service.obtainOriginalTipsString(transactionFile.transactionId) }
        // transactionMeta must be non-null or build throws, and the file size is read from disk at
        // call time.
        return MergeInfo(
            "Android",
            Gson().toJson(DraraRaSDK.config?.cmsConfig),
            "true",
            transactionFile.id,
            Gson().toJson(ids),
            transaction.transactionNo,
            tips.await(),
            allTips.await(),
            ids.size.toString(),
            transaction.transactionMeta!!,
            transactionFile.id,
            transactionFile.fileType.name,
            Gson().toJson(DraraRaSDK.user),
            DraraRaSDK.userId,
            System.currentTimeMillis().toString(),
            transactionFile.videoLength.toString(),
            File(transactionFile.path).length().toString(),
            transactionFile.videoStartTime.toString(),
            "screen"
        )
    }
}
