/*
 * Gson model holding one block's MD5 under the X-Ycore-Block-MD5 key.
 */
package com.drarara.base.upload.model

import com.google.gson.annotations.SerializedName

data class BlockUploadModel(
    @SerializedName("X-Ycore-Block-MD5")
    val blockMD5: String
)
