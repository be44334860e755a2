package com.drarara.base.viewmodel

import androidx.paging.PagingData
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.data.database.entity.TransactionAndFileEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TodoPagerMapFlow(
    private val upstream: Flow<PagingData<TransactionAndFileEntity>>,
) : Flow<PagingData<TransactionAndFileModel>> {
    override suspend fun collect(collector: FlowCollector<PagingData<TransactionAndFileModel>>) {
        // Cancellation and errors pass straight through, because the upstream is collected
        // directly in the caller's coroutine.
        upstream.collect(TodoPagerMapCollector(collector))
    }
}
