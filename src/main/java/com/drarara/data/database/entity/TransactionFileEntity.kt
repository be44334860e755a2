package com.drarara.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.drarara.data.type.FileType

/**
 * 事由文件
 */
@Entity(tableName = "transactionFiles")
data class TransactionFileEntity(
    /**
     * 文件id
     */
    @PrimaryKey val id: String,
    val transactionId: Int,
    /**
     * 文件名
     */
    val fileName: String,
    /**
     * 视频缩略图
     */
    val videoThumbnail: String,
    /**
     * 文件类型
     */
    val fileType: FileType,
    /**
     * 视频开始时间
     */
    val videoStartTime: Long,
    val videoLength: Long,
    val videoSize: Long,
    /**
     * 文件路径
     */
    val path: String,
    val tipsPath: String,
    /**
     * 上传进度
     */
    val uploadedProgress: Float,
    /**
     * 文件上传的id
     */
    val uploadId: String?,
    /**
     * 文件md5
     */
    val md5: String
)
