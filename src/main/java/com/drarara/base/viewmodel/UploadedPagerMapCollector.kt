/*
 * Maps each incoming paging snapshot of TransactionEntity to Transaction.Uploaded items and emits
 * the mapped snapshot to the downstream collector.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingData
import androidx.paging.map
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.model.Transaction
import kotlinx.coroutines.flow.FlowCollector

internal class UploadedPagerMapCollector(
    private val downstream: FlowCollector<PagingData<Transaction.Uploaded>>,
) : FlowCollector<PagingData<TransactionEntity>> {
    override suspend fun emit(value: PagingData<TransactionEntity>) {
        // Conversion is deferred by PagingData.map until each page is loaded, so emitting here
        // costs little even for large lists.
        val map: PagingData<Transaction.Uploaded> = value.map(UploadedEntityToModel())
        downstream.emit(map)
    }
}
