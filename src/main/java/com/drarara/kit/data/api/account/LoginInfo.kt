package com.drarara.kit.data.api.account

import com.google.gson.annotations.SerializedName as b_2

/**
 * The company ID is serialised under the key salt, and clientType defaults to Android.
 */
data class LoginInfo(
    /** 账号 */
    @b_2("account") val account: String,
    /** 密码 */
    @b_2("password") val password: String,
    /** 公司ID */
    @b_2("salt") val companyId: String,
    /** 客户端类型 */
    @b_2("clientType") val clientType: String = "Android"
)
