package com.drarara.record.api

import com.google.gson.annotations.SerializedName as b_2

/**
 * Body for pdfAndImagesUrl. fileCode goes out under the key "id", not "fileCode".
 */
data class PDFInfo(
    @field:b_2("userId")
    val userId: String,

    @field:b_2("type")
    val type: String,

    @field:b_2("id")
    val fileCode: String
)
