/*
 * Describes one file to upload: its transaction, file row id, path, MD5, type, size, upload id and
 * merge info.
 */
package com.drarara.base.upload.model

import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.data.type.FileType

class FileInfo(
    val transactionId: Int,
    val id: String,
    val path: String,
    val md5: String,
    val type: FileType,
    var uploadSize: Long,
    val uploadId: String,
    val mergeInfo: MergeInfo,
)
