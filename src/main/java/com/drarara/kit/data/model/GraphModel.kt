/*
 * Gson fills the base64 and graphId strings from JSON, and the class carries two client-side
 * flags.
 */
package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName

data class GraphModel(
    @field:SerializedName("base64")
    val base64: String,
    @field:SerializedName("graphId")
    val graphId: String
) {
    /**
     * Declared in the body, so it starts false and data-class equals and copy ignore it.
     */
    var isVerify: Boolean = false
    var isVoiceCode: Boolean = false
}
