package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Unlike BannerModel, skipUrl is non-null here, so no null check is needed.
 */
data class SettingMenuModel(
    @field:b_2("iconUrl")
    val iconUrl: String,
    @field:b_2("text")
    val text: String,
    @field:b_2("skipUrl")
    val skipUrl: String
)
