/*
 * Declares Retrofit suspend calls for shared client setup: general configuration, a CMS token and
 * temporary Tencent Cloud credentials, each wrapped in BaseResponse with a nullable payload that
 * callers must check.
 */
package com.drarara.base.data.api.common

import com.drarara.data.model.CloudTempConfigModel
import com.drarara.data.model.ConfigModel
import com.drarara.data.network.BaseResponse
import retrofit2.http.GET

interface CommonApi {

    /**
     * 通用配置
     */
    @GET("vcs/api/client/config")
    suspend fun config(): BaseResponse<ConfigModel?>

    /**
     * cms Token
     */
    @GET("vcs/api/client/cmsToken")
    suspend fun queryCmsToken(): BaseResponse<String?>

    /**
     * 获取腾讯云临时秘钥
     */
    @GET("vcs/api/secret/getServiceAuth")
    suspend fun obtainTempTencentCloud(): BaseResponse<CloudTempConfigModel?>


}
