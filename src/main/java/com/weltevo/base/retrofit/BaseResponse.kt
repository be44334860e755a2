/*
 * Gson-mapped response holding a code, a message and typed content.
 */
package com.weltevo.base.retrofit

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
        @SerializedName("code") val code: Int,
        @SerializedName("message") val message: String,
        @SerializedName("content") val content: T
)
