/*
 * Top-level configuration from JSON, with the CmsModel nested under the key cmsLocation alongside
 * RTC and encryption flags.
 */
package com.drarara.data.model

import com.google.gson.annotations.SerializedName

class ConfigModel(
    @SerializedName("allowRtc")
    val allowRtc: Boolean,
    @SerializedName("cmsLocation")
    val cmsConfig: CmsModel,
    @SerializedName("cmsToken")
    val cmsToken: String,
    @SerializedName("encrypt")
    val encrypt: Boolean
)
