package com.drarara.kit.data.api.account

import com.google.gson.annotations.SerializedName

/**
 * Only the graph code and graph ID may be null, and the other fields are required.
 */
data class SMSLoginInfo(
    /** CSRF Token code 参见 [GraphModel]*/
    @SerializedName("graphCode") val graphCode: String?,
    /** CSRF Token Id 参见 [GraphModel]*/
    @SerializedName("graphId") val graphId: String?,
    /** 手机号*/
    @SerializedName("phone") val phone: String,
    /** 短信ID 参见 [SMSVerifyResultModel]*/
    @SerializedName("smsId") val smsId: String,
    /** 短信验证码*/
    @SerializedName("validateCode") val validateCode: String
)
