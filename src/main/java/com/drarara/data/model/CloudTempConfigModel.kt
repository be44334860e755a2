/*
 * Holds temporary cloud credentials that Gson reads from capitalised JSON keys such as
 * TmpSecretId; ProjectId is 0 when it is not supplied.
 */
package com.drarara.data.model

import com.google.gson.annotations.SerializedName

data class CloudTempConfigModel(
    @SerializedName("AppId")
    val appId: String,
    @SerializedName("TmpSecretId")
    val secretId: String,
    @SerializedName("TmpSecretKey")
    val secretKey: String,
    @SerializedName("Token")
    val token: String,
    @SerializedName("ProjectId")
    val projectId: Int = 0
)
