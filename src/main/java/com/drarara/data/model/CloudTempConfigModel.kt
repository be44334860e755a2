package com.drarara.data.model

import com.google.gson.annotations.SerializedName as b_2

data class CloudTempConfigModel(
    @b_2("AppId")
    val appId: String,
    @b_2("TmpSecretId")
    val secretId: String,
    @b_2("TmpSecretKey")
    val secretKey: String,
    @b_2("Token")
    val token: String,
    @b_2("ProjectId")
    val projectId: Int = 0
)
