/*
 * Checks how ResponseHandler maps each outcome of a call to a ResponseResult. Calls go through a
 * Retrofit API built by RetrofitService, whose interceptor builds every response from a given
 * status and body without calling chain.proceed. A success passes through unchanged. An HTTP error
 * keeps its status code. Unreadable JSON and other exceptions become code 1, while a
 * ResponseException keeps its own code. Each message names the exception class.
 */
package com.weltevo.base.retrofit

import com.weltevo.base.retrofit.common.ResponseException
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.retrofit.common.RetrofitService
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET

/**
 * Requests go through RetrofitService to an interceptor that answers in place of a server, and
 * ResponseHandler turns each failure into an Error. Under Robolectric, OkHttp sees the app's host.
 */
@RunWith(RobolectricTestRunner::class)
class ResponseHandlerTest {
    private interface Api {
        @GET("info")
        suspend fun info(): BaseResponse<String>
    }

    /**
     * The interceptor answers every request with code and body. The host in the base url is never
     * contacted.
     */
    private fun api(code: Int, body: String): Api = RetrofitService.create(
        "https://vcs.example/",
        Api::class.java,
        Interceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }
    )

    /**
     * runBlocking lets each test call the suspending handler synchronously.
     */
    private fun handle(block: suspend () -> ResponseResult<String>) = runBlocking {
        ResponseHandler().responseHandler(block)
    }

    @Test
    fun successPassesThrough() {
        val result = handle {
            api(200, """{"code":0,"message":"ok","content":"v1"}""").info().let { ResponseResult.Success(it.message, it.content) }
        }
        assertEquals(ResponseResult.Success("ok", "v1"), result)
    }

    @Test
    fun httpErrorKeepsStatusCode() {
        // For a suspend method returning the body type, Retrofit throws HttpException on a non-2xx
        // status, so the empty body is never parsed.
        val result = handle { ResponseResult.Success(null, api(503, "").info().content) }
        assertEquals(ResponseResult.Error(503, "请求异常[HttpException = null]"), result)
    }

    @Test
    fun badJsonIsParseError() {
        // Two bodies the converter cannot read into BaseResponse: one gives code a string, and one
        // is not well-formed JSON. Both yield code 1.
        for (body in listOf("""{"code":"x"}""", """{"code":0,,}""")) {
            val result = handle { ResponseResult.Success(null, api(200, body).info().content) }
            assertEquals(1, (result as ResponseResult.Error).code)
            assert(result.message.startsWith("返回数据解析异常[")) { result.message }
        }
    }

    @Test
    fun responseExceptionKeepsBusinessCode() {
        val result = handle { throw ResponseException(401, "token expired") }
        // The business code 401 is kept, and the message carries the exception's own text.
        assertEquals(ResponseResult.Error(401, "请求异常[ResponseException = token expired]"), result)
    }

    @Test
    fun otherExceptionIsUnknown() {
        val result = handle { throw IllegalStateException("boom") }
        assertEquals(ResponseResult.Error(1, "未知异常[IllegalStateException = boom]"), result)
    }
}
