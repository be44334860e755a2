/*
 * Request body for the face check call; properties are sent under the JSON keys idCard, name and
 * imageBase64.
 */
package com.drarara.record.api

import com.google.gson.annotations.SerializedName

data class FaceIdAuthInfo(
    @field:SerializedName("idCard")
    val idCardNumber: String,

    @field:SerializedName("name")
    val idCardName: String,

    @field:SerializedName("imageBase64")
    val image: String
)
