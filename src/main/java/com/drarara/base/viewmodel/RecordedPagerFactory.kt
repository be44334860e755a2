package com.drarara.base.viewmodel

import androidx.paging.PagingSource
import com.drarara.data.database.entity.TransactionAndFileEntity

/**
 * 已录制交易分页器工厂，负责创建分页数据源
 */
internal class RecordedPagerFactory(
    private val viewModel: ListViewModel,
) : () -> PagingSource<Int, TransactionAndFileEntity> {
    /**
     * 创建已录制交易分页数据源
     * @return 分页数据源
     */
    override fun invoke(): PagingSource<Int, TransactionAndFileEntity> =
        viewModel.transactionRepository.database.transactionDao().queryRecordedList(
            viewModel.userId,
        )
}
