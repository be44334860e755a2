/*
 * Gson-mapped verification reply carrying token and refreshToken with result and resultMessage
 * strings, all four declared non-null.
 */
package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName

data class SMSVerifyResultModel(
    @field:SerializedName("token")
    val token: String,
    @field:SerializedName("refreshToken")
    val refreshToken: String,
    @field:SerializedName("result")
    val result: String,
    @field:SerializedName("resultMessage")
    val resultMessage: String
)
