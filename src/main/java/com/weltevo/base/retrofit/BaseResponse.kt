package com.weltevo.base.retrofit

import com.google.gson.annotations.SerializedName as b_2

/**
 * content is typed by T, so one wrapper serves every payload.
 */
data class BaseResponse<T>(
        @b_2("code") val code: Int,
        @b_2("message") val message: String,
        @b_2("content") val content: T
)
