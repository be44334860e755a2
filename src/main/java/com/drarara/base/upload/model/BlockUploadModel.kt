package com.drarara.base.upload.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Holds the MD5 value given for a single block.
 */
data class BlockUploadModel(
    @b_2("X-Ycore-Block-MD5")
    val blockMD5: String
)
