/*
 * Exposes a flow of paged TransactionEntity rows as paged Transaction.Rebut values, mapping each
 * PagingData with toRebutModel.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingData
import androidx.paging.map
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.model.Transaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 驳回交易分页流包装器。
 */
class RebutPagingFlow(
    private val upstream: Flow<PagingData<TransactionEntity>>,
) : Flow<PagingData<Transaction.Rebut>> {
    override suspend fun collect(collector: FlowCollector<PagingData<Transaction.Rebut>>) {
        // Flow emission is sequential, so the next upstream PagingData waits until this one is
        // handled.
        upstream.collect { pagingData ->
            collector.emit(pagingData.map(TransactionEntity::toRebutModel))
        }
    }
}
