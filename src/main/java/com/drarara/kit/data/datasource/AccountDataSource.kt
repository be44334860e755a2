/*
 * Wraps AccountApi calls for the picture captcha, user type check, password login and SMS login
 * into ResponseResult values. Every method except login hands a block to
 * ResponseHandler().responseHandler. Each block treats body code 0 as success and turns it into
 * Success only when the content casts to the expected model; otherwise it returns Error with code
 * 1. A nonzero code is first passed to HttpConstants.errorHandle and then returned as Error. login
 * reads the raw Retrofit Response itself because it needs the auth token from a header. All
 * requests pass through an interceptor that adds a cookie when DraraRaSDK.isPre() is true.
 */
package com.drarara.kit.data.datasource

import android.content.Context
import com.drarara.data.DraraRaSDK
import com.drarara.data.datasource.BaseDataSource
import com.drarara.data.model.UserModel
import com.drarara.data.network.HttpConstants
import com.drarara.kit.R
import com.drarara.kit.data.api.account.AccountApi
import com.drarara.kit.data.api.account.LoginInfo
import com.drarara.kit.data.model.GraphModel
import com.drarara.kit.data.model.SMSResultModel
import com.drarara.kit.data.model.SMSVerifyResultModel
import com.drarara.kit.data.model.TypeModel
import com.drarara.kit.data.model.UserWrapModel
import com.weltevo.base.retrofit.ResponseHandler
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.retrofit.common.RetrofitService
import okhttp3.Interceptor
import kotlin.coroutines.cancellation.CancellationException

/**
 * The Context serves both BaseDataSource and the missing-token message string in login.
 */
class AccountDataSource(private val context: Context) : BaseDataSource(context) {

    /**
     * Runs on each accountApi request; addHeader appends a Cookie header and does not replace an
     * existing one.
     */
    private val cookieInterceptor = Interceptor {
        val builder = it.request().newBuilder()
        // Pre-release environment is selected through a cookie
        if (DraraRaSDK.isPre()) {
            builder.addHeader("Cookie", "isPjaxTest=1")
        }
        // The rebuilt request must be the one that proceeds, or the cookie is never sent.
        it.proceed(builder.build())
    }

    /**
     * The drarara.vcsHost property is read once, when this instance is built, so later changes to
     * it do not affect this client.
     */
    private val accountApi = RetrofitService.create(
        System.getProperty("drarara.vcsHost", "https://vcs.insurer.example/"),
        AccountApi::class.java,
        arrayOf(cookieInterceptor)
    )

    /**
     * 获取短信登录窗口图形验证码
     */
    suspend fun getSMSGraph(): ResponseResult<GraphModel> {
        // The if/else value is the block's result, handed to responseHandler.
        return ResponseHandler().responseHandler {
            val response = accountApi.getSMSGraph()
            // For example, code 401 with a null message yields Error(401, fallback text) after
            // errorHandle runs.
            if (response.code != 0) {
                HttpConstants.errorHandle(response.code, response.message)
                ResponseResult.Error(
                    response.code, response.message ?: "请求失败"
                )
            } else {
                // The safe cast turns missing or wrongly typed content into Error code 1 instead
                // of a ClassCastException, and the server message is preferred over the fallback
                // text.
                val result = response.content as? GraphModel
                result?.let {
                    ResponseResult.Success(response.message, result)
                } ?: ResponseResult.Error(
                    1, response.message ?: "数据格式异常"
                )
            }
        }
    }

    /**
     * 获取用户状态，是否为新用户
     */
    suspend fun getType(phone: String): ResponseResult<TypeModel> {
        return ResponseHandler().responseHandler {
            val response = accountApi.getType(phone)
            if (response.code != 0) {
                HttpConstants.errorHandle(response.code, response.message)
                ResponseResult.Error(
                    response.code, response.message ?: "请求失败"
                )
            } else {
                val result = response.content as? TypeModel
                result?.let {
                    ResponseResult.Success(response.message, result)
                } ?: ResponseResult.Error(
                    1, response.message ?: "数据格式异常"
                )
            }
        }
    }

    /**
     * 账号密码登录
     */
    suspend fun login(info: LoginInfo): ResponseResult<UserModel> {
        // This method catches exceptions itself, so it can read headers from the full Response.
        try {
            val response = accountApi.login(info)
            // An HTTP status outside 200..299 returns the raw OkHttp status code and reason
            // phrase, for example 500 and its reason text.
            if (!response.isSuccessful) {
                return response.raw().run {
                    ResponseResult.Error(
                        this.code, this.message
                    )
                }
            }
            val result = response.body()
            // A 2xx response with no body also fails, again with the raw status code.
            if (result == null) {
                return response.raw().run {
                    ResponseResult.Error(
                        this.code, this.message
                    )
                }
            }
            // A body-level failure returns directly, and this path does not call
            // HttpConstants.errorHandle.
            if (result.code != 0) {
                return ResponseResult.Error(
                    result.code, result.message ?: "请求失败"
                )
            }
            // OkHttp header lookup ignores case. A missing or blank token fails the login even
            // when the body code is 0, and the raw HTTP status (usually 200) becomes the error
            // code.
            val token = response.raw().headers["x-ycore-auth-user-token"]
            if (token.isNullOrBlank()) {
                val string = context.getString(R.string.drarara_http_error_login_token_empty)
                return ResponseResult.Error(response.raw().code, string)
            }
            val d = result.content as? UserModel
            return d?.let {
                // Writes the header token onto the model, so callers get the user and the token
                // together.
                d.token = token
                ResponseResult.Success(result.message, d)
            } ?: ResponseResult.Error(
                1, result.message ?: "数据格式异常"
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine scope is cancelled properly instead of
            // turning into an error result.
            if (e is CancellationException) throw e
            e.printStackTrace()
            // The cause prints as null when the exception has none.
            val message = "请求异常[${e.javaClass.simpleName} = ${e.cause}]"
            return ResponseResult.Error(
                1, message
            )
        }
    }

    /**
     * 发送短信验证码
     */
    suspend fun sendSMSCode(
        graphCode: String?,
        graphId: String?,
        smsType: String?,
        phone: String
    ): ResponseResult<SMSResultModel> {
        return ResponseHandler().responseHandler {
            // This absolute URL overrides the Retrofit base URL. The host property is read on each
            // call and must end with a slash, because the path is appended directly.
            val response = accountApi.sendSMSCode(
                "${System.getProperty("drarara.guohuaHost", "https://m.insurer.example/")}restful/customer/verify/sms",
                graphCode, graphId, smsType, phone
            )
            if (response.code != 0) {
                HttpConstants.errorHandle(response.code, response.message)
                ResponseResult.Error(
                    response.code, response.message ?: "请求失败"
                )
            } else {
                val result = response.content as? SMSResultModel
                result?.let {
                    ResponseResult.Success(response.message, result)
                } ?: ResponseResult.Error(
                    1, response.message ?: "数据格式异常"
                )
            }
        }
    }

    /**
     * 短信验证码登录
     */
    suspend fun smsLogin(phone: String, token: String): ResponseResult<UserWrapModel> {
        return ResponseHandler().responseHandler {
            // The token here is a caller argument passed through, not read from response headers
            // as in login.
            val response = accountApi.smsLogin(phone, token)
            if (response.code != 0) {
                HttpConstants.errorHandle(response.code, response.message)
                ResponseResult.Error(
                    response.code, response.message ?: "请求失败"
                )
            } else {
                val result = response.content as? UserWrapModel
                result?.let {
                    ResponseResult.Success(response.message, result)
                } ?: ResponseResult.Error(
                    1, response.message ?: "数据格式异常"
                )
            }
        }
    }

    /**
     * 短信验证码登录
     */
    suspend fun verifySMSCode(
        phone: String,
        smsId: String,
        smsCode: String,
        graphId: String?,
        graphCode: String?,
        type: String,
        system: String
    ): ResponseResult<SMSVerifyResultModel> {
        return ResponseHandler().responseHandler {
            // This uses the same property as sendSMSCode but a different fallback host, so without
            // the property the two calls reach different hosts.
            val response = accountApi.verifySMSCode(
                "${System.getProperty("drarara.guohuaHost", "https://sale.insurer.example/")}restful/esp/account/login",
                phone, smsId, smsCode, graphCode, graphId, type, system
            )
            if (response.code != 0) {
                HttpConstants.errorHandle(response.code, response.message)
                ResponseResult.Error(
                    response.code, response.message ?: "请求失败"
                )
            } else {
                val result = response.content as? SMSVerifyResultModel
                result?.let {
                    ResponseResult.Success(response.message, result)
                } ?: ResponseResult.Error(
                    1, response.message ?: "数据格式异常"
                )
            }
        }
    }
}
