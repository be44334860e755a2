/*
 * Exposes an entity paging flow as a model paging flow. Nothing runs until collect is called, and
 * each collection subscribes to the upstream afresh.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingData
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.data.database.entity.TransactionAndFileEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecordedPagerMapFlow(
    private val upstream: Flow<PagingData<TransactionAndFileEntity>>,
) : Flow<PagingData<TransactionAndFileModel>> {
    override suspend fun collect(collector: FlowCollector<PagingData<TransactionAndFileModel>>) {
        // Each collect call gets its own mapping collector, so concurrent collections never share
        // a downstream.
        upstream.collect(RecordedPagerMapCollector(collector))
    }
}
