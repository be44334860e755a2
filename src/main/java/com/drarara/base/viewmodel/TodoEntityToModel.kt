package com.drarara.base.viewmodel

import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.base.data.model.toModel
import com.drarara.data.database.entity.TransactionAndFileEntity

/**
 * A suspend function type so it fits PagingData.map, which takes a suspend transform.
 */
internal class TodoEntityToModel : suspend (TransactionAndFileEntity) -> TransactionAndFileModel {
    override suspend fun invoke(value: TransactionAndFileEntity): TransactionAndFileModel =
            value.toModel()
}
