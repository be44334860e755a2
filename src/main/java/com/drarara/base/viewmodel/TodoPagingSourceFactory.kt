/*
 * Pager source factory that builds a PagingSource of TransactionAndFileEntity rows from the DAO's
 * not-uploaded query, filtered by the view model's user.
 */
package com.drarara.base.viewmodel

import androidx.paging.PagingSource
import com.drarara.data.database.entity.TransactionAndFileEntity

internal class TodoPagingSourceFactory(val viewModel: ListViewModel) :
        Function0<PagingSource<Int, TransactionAndFileEntity>> {
    /**
     * The repository and userId are read on each call, so a source built after invalidation uses
     * the current values.
     */
    override fun invoke(): PagingSource<Int, TransactionAndFileEntity> {
        return viewModel.transactionRepository
                .database
                .transactionDao()
                .queryNotUploadByTime(viewModel.userId)
    }
}
