package com.drarara.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * This is a plain class, not a data class, so equality is by reference and there is no copy().
 */
class ConfigModel(
    @b_2("allowRtc")
    val allowRtc: Boolean,
    @b_2("cmsLocation")
    val cmsConfig: CmsModel,
    @b_2("cmsToken")
    val cmsToken: String,
    @b_2("encrypt")
    val encrypt: Boolean
)
