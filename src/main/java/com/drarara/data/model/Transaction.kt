package com.drarara.data.model

import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.type.AuditState
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState

/**
 * 事由，as the server lists it (Gson reads the field names) and as the lists show it.
 */
sealed class Transaction {
    abstract val id: Int
    abstract val policyHolderName: String
    abstract val auditState: AuditState
    abstract val transactionNo: String
    abstract val makeTime: String
    abstract val transactionTitle: String

    /**
     * The row to store for this user; id 0 lets the database pick one.
     */
    abstract fun toEntity(id: Int = 0, userId: String): TransactionEntity

    data class Todo(
        override val id: Int,
        override val policyHolderName: String,
        override val auditState: AuditState,
        override val transactionNo: String,
        override val makeTime: String,
        override val transactionTitle: String,
        val transactionMeta: String,
        val uploadState: UploadState,
        val updateTime: Long
    ) : Transaction() {
        // The server sends no upload state; Gson leaves it null and a new todo starts unrecorded.
        override fun toEntity(id: Int, userId: String) = TransactionEntity(
            id, transactionNo, transactionTitle, transactionMeta, TransactionType.TODO, makeTime,
            policyHolderName, userId, uploadState ?: UploadState.NOT_RECORD, auditState, updateTime
        )
    }

    data class Rebut(
        override val id: Int,
        override val policyHolderName: String,
        override val auditState: AuditState,
        override val transactionNo: String,
        override val makeTime: String,
        override val transactionTitle: String,
        val transactionMeta: String,
        val uploadState: UploadState
    ) : Transaction() {
        override fun toEntity(id: Int, userId: String) = TransactionEntity(
            id, transactionNo, transactionTitle, transactionMeta, TransactionType.REBUT, makeTime,
            policyHolderName, userId, uploadState ?: UploadState.NOT_RECORD, auditState
        )
    }

    data class Uploaded(
        override val id: Int,
        override val policyHolderName: String,
        override val auditState: AuditState,
        override val transactionNo: String,
        override val makeTime: String,
        override val transactionTitle: String
    ) : Transaction() {
        /**
         * Uploaded rows get null for both the meta text and the upload state, with the UPLOADED
         * type code 3.
         */
        override fun toEntity(id: Int, userId: String) = TransactionEntity(
            id, transactionNo, transactionTitle, null, TransactionType.UPLOADED, makeTime,
            policyHolderName, userId, null, auditState
        )
    }
}
