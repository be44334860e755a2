/*
 * Runs three CommonDataSource fetches as suspend calls on the IO dispatcher, each returning a
 * ResponseResult: the config, the temporary Tencent Cloud config and the CMS token.
 */
package com.drarara.base.data.repository

import android.content.Context
import com.drarara.base.data.datasource.CommonDataSource
import com.drarara.data.model.CloudTempConfigModel
import com.drarara.data.model.ConfigModel
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommonRepository(context: Context) {

    /**
     * The data source is built lazily on the first call and captures the constructor's context.
     */
    private val dataSource: CommonDataSource by lazy { CommonDataSource(context) }

    /**
     * withContext moves the data-source work off the caller's thread and suspends until the result
     * returns.
     */
    suspend fun config(): ResponseResult<ConfigModel> = withContext(Dispatchers.IO) { dataSource.config() }

    suspend fun obtainTempTencentCloud(): ResponseResult<CloudTempConfigModel> = withContext(Dispatchers.IO){ dataSource.obtainTempTencentCloud() }

    suspend fun queryCmsToken(): ResponseResult<String> = withContext(Dispatchers.IO) { dataSource.queryCmsToken() }

}
