package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * The generated toString prints token and refreshToken, so logging this object exposes both.
 */
data class SMSVerifyResultModel(
    @field:b_2("token")
    val token: String,
    @field:b_2("refreshToken")
    val refreshToken: String,
    @field:b_2("result")
    val result: String,
    @field:b_2("resultMessage")
    val resultMessage: String
)
