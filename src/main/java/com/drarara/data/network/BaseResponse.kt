/*
 * Generic server reply: a numeric status code, an optional message and an optional typed content
 * payload.
 */
package com.drarara.data.network

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("content") val content: T?
)
