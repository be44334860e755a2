/*
 * Pager source factory that asks the transaction DAO for the uploaded list of the view model's
 * user.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingSource
import com.drarara.data.database.entity.TransactionEntity

internal class UploadedPagingSourceFactory(val viewModel: ListViewModel) :
        Function0<PagingSource<Int, TransactionEntity>> {
    /**
     * The Paging library calls this again after each invalidation, and userId is read at that
     * moment, so every new source reflects the current user.
     */
    override fun invoke(): PagingSource<Int, TransactionEntity> =
            viewModel.transactionRepository
                    .database
                    .transactionDao()
                    .queryUploadedListByTime(viewModel.userId)
}
