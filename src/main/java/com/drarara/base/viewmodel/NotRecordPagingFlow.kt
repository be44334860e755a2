/*
 * Converts a flow of paged TransactionAndFileEntity rows into paged TransactionAndFileModel
 * values, mapping every PagingData with toModel before passing it on to the collector.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingData
import androidx.paging.map
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.base.data.model.toModel
import com.drarara.data.database.entity.TransactionAndFileEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 未记录交易分页流包装器。
 */
class NotRecordPagingFlow(
    private val upstream: Flow<PagingData<TransactionAndFileEntity>>,
) : Flow<PagingData<TransactionAndFileModel>> {
    override suspend fun collect(collector: FlowCollector<PagingData<TransactionAndFileModel>>) {
        // Each collect call collects upstream again, and emit suspends until the collector has
        // taken each mapped PagingData.
        upstream.collect { pagingData ->
            collector.emit(pagingData.map(TransactionAndFileEntity::toModel))
        }
    }
}
