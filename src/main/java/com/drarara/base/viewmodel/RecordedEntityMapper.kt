/*
 * Wraps toModel as a suspending function object, so it can be passed wherever a suspending
 * entity-to-model mapper is expected.
 */
package com.drarara.base.viewmodel

import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.base.data.model.toModel
import com.drarara.data.database.entity.TransactionAndFileEntity

/**
 * 将交易实体转换为交易模型。
 */
internal class RecordedEntityMapper : suspend (TransactionAndFileEntity) -> TransactionAndFileModel {
    override suspend fun invoke(entity: TransactionAndFileEntity): TransactionAndFileModel = entity.toModel()
}
