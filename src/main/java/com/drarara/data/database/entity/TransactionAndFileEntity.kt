package com.drarara.data.database.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * 事由与其所属文件
 */
data class TransactionAndFileEntity(
    @Embedded
    val transaction: TransactionEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "transactionId"
    )
    val file: TransactionFileEntity?,
)
