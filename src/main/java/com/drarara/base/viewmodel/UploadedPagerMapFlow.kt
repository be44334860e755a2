/*
 * Presents the uploaded-transaction entity flow as a flow of uploaded models, doing work only
 * while collected.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingData
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.model.Transaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UploadedPagerMapFlow(private val upstream: Flow<PagingData<TransactionEntity>>) :
        Flow<PagingData<Transaction.Uploaded>> {
    override suspend fun collect(collector: FlowCollector<PagingData<Transaction.Uploaded>>) {
        // Each collector gets its own UploadedPagerMapCollector, and the upstream is collected
        // once per call.
        upstream.collect(UploadedPagerMapCollector(collector))
    }
}
