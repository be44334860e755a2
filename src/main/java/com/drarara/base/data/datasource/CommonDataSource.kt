/*
 * Wraps three remote calls in a data source whose Retrofit client is built against
 * DraraRaSDK.vcsHost with the inherited headersInterceptor. Each suspend method runs its API call
 * inside ResponseHandler().responseHandler and unpacks the BaseResponse envelope the same way.
 */
package com.drarara.base.data.datasource

import android.content.Context

import com.drarara.base.data.api.common.CommonApi
import com.drarara.data.DraraRaSDK
import com.drarara.data.datasource.BaseDataSource
import com.drarara.data.model.CloudTempConfigModel
import com.drarara.data.model.ConfigModel
import com.drarara.data.network.BaseResponse
import com.drarara.data.network.HttpConstants
import com.weltevo.base.retrofit.ResponseHandler
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.retrofit.common.RetrofitService

class CommonDataSource constructor(context: Context) : BaseDataSource(context) {

    /**
     * Created once per instance during construction and shared by all three calls; the created
     * service is cast to CommonApi.
     */
    private val commonApi = RetrofitService.create(
        DraraRaSDK.vcsHost,
        CommonApi::class.java,
        arrayOf(headersInterceptor)
    ) as CommonApi

    suspend fun config(): ResponseResult<ConfigModel> = ResponseHandler().responseHandler {
        val response = commonApi.config()
        // Code 0 means success. Any other code is first passed to HttpConstants.errorHandle, then
        // returned as an Error with the server message or a fallback text.
        if (response.code != 0) {
            HttpConstants.errorHandle(response.code, response.message)
            ResponseResult.Error(response.code, response.message?:"请求失败")
        } else {
            // run hands content over as this. If content is null, the elvis returns Error with
            // code 1, so a code-0 reply without a body still fails.
            response.content?.run {
                ResponseResult.Success(response.message, this)
            }?: ResponseResult.Error(1,response.message ?: "数据格式异常")
        }
    }

    suspend fun obtainTempTencentCloud(): ResponseResult<CloudTempConfigModel> = ResponseHandler().responseHandler {
        val response = commonApi.obtainTempTencentCloud()
        if (response.code != 0) {
            HttpConstants.errorHandle(response.code, response.message)
            ResponseResult.Error(response.code, response.message?:"请求失败")
        } else {
            response.content?.run {
                ResponseResult.Success(response.message, this)
            }?: ResponseResult.Error(1,response.message ?: "数据格式异常")
        }
    }

    /**
     * No return type is declared here, so it is inferred from the lambda's ResponseResult.
     */
    suspend fun queryCmsToken() = ResponseHandler().responseHandler {
        val response = commonApi.queryCmsToken()
        if (response.code != 0) {
            HttpConstants.errorHandle(response.code, response.message)
            ResponseResult.Error(response.code, response.message?:"请求失败")
        } else {
            response.content?.run {
                ResponseResult.Success(response.message, this)
            }?: ResponseResult.Error(1,response.message ?: "数据格式异常")
        }
    }

}
