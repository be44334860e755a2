/*
 * Gson model carrying an upload id under the uploadId key.
 */
package com.drarara.base.upload.model

import com.google.gson.annotations.SerializedName

data class UploadModel(
    @SerializedName("uploadId")
    val uploadId: String
)
