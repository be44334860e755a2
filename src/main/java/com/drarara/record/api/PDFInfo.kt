/*
 * Request body for the PDF-and-images query; fileCode is sent under the JSON key id.
 */
package com.drarara.record.api

import com.google.gson.annotations.SerializedName

data class PDFInfo(
    @field:SerializedName("userId")
    val userId: String,

    @field:SerializedName("type")
    val type: String,

    @field:SerializedName("id")
    val fileCode: String
)
