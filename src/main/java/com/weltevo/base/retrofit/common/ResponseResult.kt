/*
 * Error extends ResponseResult<Nothing>, so through out T it fits any result type.
 */
package com.weltevo.base.retrofit.common

/**
 * 请求结果：成功携带数据，失败携带错误码与信息
 */
sealed class ResponseResult<out T> {
    data class Success<out T>(val message: String?, val data: T) : ResponseResult<T>()
    data class Error(val code: Int, val message: String) : ResponseResult<Nothing>()
}
