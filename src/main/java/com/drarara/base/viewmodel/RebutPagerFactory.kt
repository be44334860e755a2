package com.drarara.base.viewmodel

import androidx.paging.PagingSource
import com.drarara.data.database.entity.TransactionEntity

/**
 * 驳回交易分页器工厂，负责创建分页数据源
 */
internal class RebutPagerFactory(
    private val viewModel: ListViewModel,
) : () -> PagingSource<Int, TransactionEntity> {
    /**
     * 创建驳回交易分页数据源
     * @return 分页数据源
     */
    override fun invoke(): PagingSource<Int, TransactionEntity> =
        viewModel.transactionRepository.database.transactionDao().queryRebutListByTime(
            viewModel.userId,
        )
}
