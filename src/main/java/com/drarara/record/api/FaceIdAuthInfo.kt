package com.drarara.record.api

import com.google.gson.annotations.SerializedName as b_2

/**
 * Body for obtainFaceIdAuthResult. Its keys idCard, name and imageBase64 differ from the property
 * names.
 */
data class FaceIdAuthInfo(
    @field:b_2("idCard")
    val idCardNumber: String,

    @field:b_2("name")
    val idCardName: String,

    @field:b_2("imageBase64")
    val image: String
)
