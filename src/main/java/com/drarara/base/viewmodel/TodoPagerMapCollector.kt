package com.drarara.base.viewmodel

import androidx.paging.PagingData
import androidx.paging.map
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.data.database.entity.TransactionAndFileEntity
import kotlinx.coroutines.flow.FlowCollector

internal class TodoPagerMapCollector(
    private val downstream: FlowCollector<PagingData<TransactionAndFileModel>>,
) : FlowCollector<PagingData<TransactionAndFileEntity>> {
    override suspend fun emit(value: PagingData<TransactionAndFileEntity>) {
        // The mapping is lazy, so items are converted only when the paging runtime loads their
        // page.
        val map: PagingData<TransactionAndFileModel> = value.map(TodoEntityToModel())
        downstream.emit(map)
    }
}
