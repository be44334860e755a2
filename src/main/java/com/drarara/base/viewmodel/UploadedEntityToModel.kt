/*
 * Suspend mapper from a stored TransactionEntity to Transaction.Uploaded via toUploadedModel, used
 * per item by PagingData.map.
 */
package com.drarara.base.viewmodel

import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.model.Transaction

internal class UploadedEntityToModel : suspend (TransactionEntity) -> Transaction.Uploaded {
    override suspend fun invoke(value: TransactionEntity): Transaction.Uploaded =
            value.toUploadedModel()
}
