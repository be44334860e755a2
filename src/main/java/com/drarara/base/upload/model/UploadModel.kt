package com.drarara.base.upload.model

import k8.b_2

/**
 * Wraps a single uploadId string.
 */
data class UploadModel(
    @b_2("uploadId")
    val uploadId: String
)
