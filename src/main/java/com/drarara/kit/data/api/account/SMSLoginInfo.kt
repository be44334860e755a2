package com.drarara.kit.data.api.account

import com.google.gson.annotations.SerializedName as b_2

/**
 * Only the graph code and graph ID may be null, and the other fields are required.
 */
data class SMSLoginInfo(
    /** CSRF Token code 参见 [GraphModel]*/
    @b_2("graphCode") val graphCode: String?,
    /** CSRF Token Id 参见 [GraphModel]*/
    @b_2("graphId") val graphId: String?,
    /** 手机号*/
    @b_2("phone") val phone: String,
    /** 短信ID 参见 [SMSVerifyResultModel]*/
    @b_2("smsId") val smsId: String,
    /** 短信验证码*/
    @b_2("validateCode") val validateCode: String
)
