/*
 * Gson fills these fields from the JSON keys sdkAppId and userSig, and sdkAppId must fit an Int.
 */
package com.drarara.record.data.model

import com.google.gson.annotations.SerializedName

data class TencentSigModel(

    @SerializedName("sdkAppId")
    val sdkAppId: Int,

    @SerializedName("userSig")
    val userSig: String
)
