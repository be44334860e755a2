package com.drarara.base.viewmodel

import androidx.paging.PagingSource
import com.drarara.data.database.entity.TransactionAndFileEntity

/**
 * 未记录交易分页器工厂，负责创建分页数据源
 */
internal class NotRecordPagerFactory(
    private val viewModel: ListViewModel,
) : () -> PagingSource<Int, TransactionAndFileEntity> {
    /**
     * 创建未记录交易分页数据源
     * @return 分页数据源
     */
    override fun invoke(): PagingSource<Int, TransactionAndFileEntity> =
        viewModel.transactionRepository.database.transactionDao().queryNotRecordList(
            viewModel.userId,
        )
}
