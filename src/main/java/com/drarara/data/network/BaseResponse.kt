package com.drarara.data.network

import com.google.gson.annotations.SerializedName as b_2

/**
 * message and content are both nullable, whatever the code.
 */
data class BaseResponse<T>(
    @b_2("code") val code: Int,
    @b_2("message") val message: String?,
    @b_2("content") val content: T?
)
