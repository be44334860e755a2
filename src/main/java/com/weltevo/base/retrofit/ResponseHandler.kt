/*
 * Runs a suspending request and turns thrown exceptions into ResponseResult.Error values, so
 * callers get one result type instead of handling failures.
 */
package com.weltevo.base.retrofit

import com.google.gson.JsonParseException
import com.weltevo.base.retrofit.common.ResponseException
import com.weltevo.base.retrofit.common.ResponseResult
import com.google.gson.stream.MalformedJsonException
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class ResponseHandler {
  /**
   *  封装请求异常的通用处理，返回ResponseResult<T>  T:数据结果的类型
   */
  suspend fun <Model> responseHandler(
    block: suspend () -> ResponseResult<out Model>
  ): ResponseResult<out Model> =
    try {
      // A normal return, whether success or error, passes through unchanged.
      block.invoke()
    } catch (httpException: HttpException) {
      httpException.printStackTrace()
      // HTTP failures keep the server's status code; parse and unknown failures below use code 1.
      ResponseResult.Error(httpException.code(), "请求异常[${HttpException::class.java.simpleName} = ${httpException.cause}]")
    } catch (jsonException: JsonParseException) {
      jsonException.printStackTrace()
      ResponseResult.Error(1, "返回数据解析异常[${JsonParseException::class.java.simpleName} = ${jsonException.cause}]")
    } catch (parseException: MalformedJsonException) {
      parseException.printStackTrace()
      ResponseResult.Error(1, "返回数据解析异常[${MalformedJsonException::class.java.simpleName} = ${parseException.cause}]")
    } catch (responseException: ResponseException) {
      responseException.printStackTrace()
      // ResponseException supplies its own code.
      ResponseResult.Error(responseException.code, "请求异常[ResponseException = ${responseException.message}]")
    } catch (e: Exception) {
      // Cancellation is rethrown so the coroutine still cancels instead of reporting an error.
      if (e is CancellationException) throw e
      e.printStackTrace()
      ResponseResult.Error(1, "未知异常[${e.javaClass.simpleName} = ${e.message}]")
    }
}
