package com.drarara.kit.data.api.account

import com.drarara.data.model.UserModel
import com.drarara.data.network.BaseResponse
import com.drarara.kit.data.model.GraphModel
import com.drarara.kit.data.model.SMSResultModel
import com.drarara.kit.data.model.SMSVerifyResultModel
import com.drarara.kit.data.model.TypeModel
import com.drarara.kit.data.model.UserWrapModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface AccountApi {
    /**
     * 账号密码登录
     * 注意:返回值为 [UserModel]
     */
    @POST("vcs/api/user/_login")
    suspend fun login(@Body loginInfo: LoginInfo): Response<BaseResponse<UserModel>>

    /**
     * 获取手机短信验证的CSRF Token
     */
    @GET("vcs/api/code/picture")
    suspend fun getSMSGraph(): BaseResponse<GraphModel>

    /**
     *  获取手机短信验证码
     */
    @FormUrlEncoded
    @POST
    suspend fun sendSMSCode(
        /** 接口地址 */
        @Url url: String,
        /** CSRF Token 参数见 [GraphModel] */
        @Field("graphCode") graphCode: String?,
        /** CSRF Token ID 参见 [GraphModel] */
        @Field("graphId") graphId: String?,
        /** 渠道 参见 [TypeModel] */
        @Field("smsType") smsType: String?,
        /** 手机号 */
        @Field("mobile") mobile: String,
        /** 冻结值 */
        @Field("operateType") operateType: String = "smslogin",
        /** 冻结值 */
        @Field("type") type: String = "vcsapp",
        /** 冻结值 */
        @Field("system") system: String = "gh",
    ): BaseResponse<SMSResultModel>

    /**
     * 验证手机短信验证码是否正确
     * @return [SMSVerifyResultModel]
     */
    @GET
    suspend fun verifySMSCode(
        /** 接口地址 */
        @Url url: String,
        /** 手机号 */
        @Query("mobile") mobile: String,
        /** 短信接口返回的 ID */
        @Query("smsId") smsId: String,
        /** 短信接口返回的 Code */
        @Query("smsCode") smsCode: String,
        /** CSRF Token 参数见 [GraphModel] */
        @Query("graphCode") graphCode: String?,
        /** CSRF Token ID 参见 [GraphModel] */
        @Query("graphId") graphId: String?,
        /** 渠道 */
        @Query("type") type: String,
        /** 冻结值 */
        @Query("system") system: String,
    ): BaseResponse<SMSVerifyResultModel>

    /**
     * 验证码登录
     *
     * @param mobile : 手机号
     * @param token : 验证时返回的特殊 Token
     *
     * @return [UserWrapModel]
     */
    @GET("vcs/api/code/_login")
    suspend fun smsLogin(
        /** 手机号 */
        @Header("mobile") mobile: String,
        /** 验证时返回的特殊 Token */
        @Header("token") token: String
    ): BaseResponse<UserWrapModel>

    /**
     * 根据手机号获取类型
     * @return [TypeModel]
     */
    @GET("vcs/api/code/getData/{phone}")
    suspend fun getType(@Path("phone") phone: String): BaseResponse<TypeModel>
}
