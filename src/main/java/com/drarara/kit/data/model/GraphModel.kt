package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName as b_2

data class GraphModel(
    @field:b_2("base64")
    val base64: String,
    @field:b_2("graphId")
    val graphId: String
) {
    /**
     * Body properties stay out of equals, hashCode, toString and copy; copy resets them to false.
     */
    var isVerify: Boolean = false
    var isVoiceCode: Boolean = false
}
