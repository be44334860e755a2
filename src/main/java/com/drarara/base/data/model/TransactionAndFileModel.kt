/*
 * Pairs a to-do transaction with its file record, which may be null.
 */
package com.drarara.base.data.model

import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.model.Transaction

data class TransactionAndFileModel (
    val todo: Transaction.Todo,
    val file: TransactionFileEntity?
)
