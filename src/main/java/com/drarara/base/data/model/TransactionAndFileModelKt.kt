/*
 * Maps a database transaction-and-file entity to the model, converting its transaction through
 * toTodoModel.
 */
@file:JvmName("TransactionAndFileModelKt")

package com.drarara.base.data.model

import com.drarara.data.database.entity.TransactionAndFileEntity

fun TransactionAndFileEntity.toModel() = TransactionAndFileModel(this.transaction.toTodoModel(), this.file)
