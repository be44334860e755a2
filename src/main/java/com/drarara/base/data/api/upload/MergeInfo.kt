package com.drarara.base.data.api.upload

import com.google.gson.Gson
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.database.entity.TransactionFileEntity
import java.io.File

/**
 * 合并、提交时携带的业务单信息（the body of the CMS merge and of the VCS commit）。
 * confirmBook, sign and workVerStatus are set to "Y" when the merge result asks for them.
 */
class MergeInfo(
    val clientType: String,
    val cmsLocation: String,
    val isApp: String,
    val fileId: String,
    val fileIds: String,
    val transactionNo: String,
    val originalTips: String,
    val tips: String,
    val fileCount: String,
    val transactionMeta: String,
    val videoId: String,
    val fileType: String,
    val user: String,
    val userId: String,
    val commitTime: String,
    val videoLength: String,
    val fileSize: String,
    val videoStartTime: String,
    val recordMode: String
) {
    var confirmBook: String? = null
    var sign: String? = null
    var workVerStatus: String? = null

    /**
     * Only this file's id is listed, so the id count is always "1". A null transactionMeta throws.
     */
    constructor(
        transaction: TransactionEntity,
        file: TransactionFileEntity,
        originalTips: String,
        tips: String
    ) : this(
        "Android",
        Gson().toJson(DraraRaSDK.config?.cmsConfig),
        "true",
        file.id,
        Gson().toJson(listOf(file.id)),
        transaction.transactionNo,
        originalTips,
        tips,
        "1",
        transaction.transactionMeta!!,
        file.id,
        file.fileType.name,
        Gson().toJson(DraraRaSDK.user),
        DraraRaSDK.userId,
        System.currentTimeMillis().toString(),
        file.videoLength.toString(),
        File(file.path).length().toString(),
        file.videoStartTime.toString(),
        "screen"
    )
}
