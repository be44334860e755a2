package com.drarara.record.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Pairs sdkAppId with userSig. Both fields are required and have no defaults.
 */
data class TencentSigModel(

    @b_2("sdkAppId")
    val sdkAppId: Int,

    @b_2("userSig")
    val userSig: String
)
