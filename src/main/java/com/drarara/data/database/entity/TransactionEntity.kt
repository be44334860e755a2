package com.drarara.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.drarara.data.model.Transaction
import com.drarara.data.type.AuditState
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState

/**
 * 事由
 */
@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    /**
     * 案件号
     */
    val transactionNo: String,
    /**
     * 标题
     */
    val transactionTitle: String,
    val transactionMeta: String? = null,
    /**
     * 事由类型
     */
    val transactionType: TransactionType,
    /**
     * 创建时间
     */
    val makeTime: String,
    /**
     * 投保人姓名
     */
    val policyHolderName: String,
    /**
     * 创建用户id
     */
    val userId: String,
    val uploadState: UploadState? = null,
    /**
     * 服务端评价
     */
    val auditState: AuditState,
    val updateTime: Long = 0,
) {
    fun toRebutModel() : Transaction.Rebut {
        // Only REBUT rows with non-null metadata pass; for example, an UPLOADED row throws here.
        if (transactionMeta == null || transactionType != TransactionType.REBUT) {
            throw IllegalArgumentException("参数异常，请检查参数是否正确")
        }
        return Transaction.Rebut(
            id,
            policyHolderName,
            auditState,
            transactionNo,
            makeTime,
            transactionTitle,
            transactionMeta,
            uploadState ?: UploadState.NOT_RECORD
        )
    }

    fun toTodoModel() : Transaction.Todo {
        // Accepts every type except UPLOADED, so REBUT rows also map here, provided
        // transactionMeta is non-null.
        if (transactionMeta == null || transactionType == TransactionType.UPLOADED) {
            throw IllegalArgumentException("参数异常，请检查参数是否正确")
        }
        // A null uploadState defaults to NOT_RECORD, and updateTime is carried over, unlike in the
        // Rebut mapping.
        return Transaction.Todo(
            id,
            policyHolderName,
            auditState,
            transactionNo,
            makeTime,
            transactionTitle,
            transactionMeta,
            uploadState ?: UploadState.NOT_RECORD,
            updateTime
        )
    }

    fun toUploadedModel() : Transaction.Uploaded {
        // No metadata check here, because the Uploaded model takes no transactionMeta, uploadState
        // or updateTime.
        if (transactionType != TransactionType.UPLOADED) {
            throw IllegalArgumentException("参数异常，请检查参数是否正确")
        }
        return Transaction.Uploaded(
            id,
            policyHolderName,
            auditState,
            transactionNo,
            makeTime,
            transactionTitle,
        )
    }
}
