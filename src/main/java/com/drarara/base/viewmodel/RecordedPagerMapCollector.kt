/*
 * Converts each paging snapshot of database entities into one of TransactionAndFileModel and
 * passes it on to the wrapped downstream collector, one outgoing emission for every incoming one.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingData
import androidx.paging.map
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.data.database.entity.TransactionAndFileEntity
import kotlinx.coroutines.flow.FlowCollector

internal class RecordedPagerMapCollector(
    private val downstream: FlowCollector<PagingData<TransactionAndFileModel>>,
) : FlowCollector<PagingData<TransactionAndFileEntity>> {
    override suspend fun emit(value: PagingData<TransactionAndFileEntity>) {
        // PagingData.map converts items lazily as pages load, so RecordedEntityMapper runs once
        // per item, not once per snapshot.
        val map: PagingData<TransactionAndFileModel> = value.map(RecordedEntityMapper())
        downstream.emit(map)
    }
}
