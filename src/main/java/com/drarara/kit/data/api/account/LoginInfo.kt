/*
 * Gson request body for password login; companyId is sent under the JSON name "salt", and
 * clientType defaults to Android.
 */
package com.drarara.kit.data.api.account

import com.google.gson.annotations.SerializedName

data class LoginInfo(
    /** 账号 */
    @SerializedName("account") val account: String,
    /** 密码 */
    @SerializedName("password") val password: String,
    /** 公司ID */
    @SerializedName("salt") val companyId: String,
    /** 客户端类型 */
    @SerializedName("clientType") val clientType: String = "Android"
)
