package com.drarara.base.upload.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Wraps a single uploadId string.
 */
data class UploadModel(
    @b_2("uploadId")
    val uploadId: String
)
