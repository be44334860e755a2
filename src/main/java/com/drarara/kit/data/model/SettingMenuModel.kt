/*
 * One settings menu row from JSON; unlike BannerModel, skipUrl here is declared non-null.
 */
package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName

data class SettingMenuModel(
    @field:SerializedName("iconUrl")
    val iconUrl: String,
    @field:SerializedName("text")
    val text: String,
    @field:SerializedName("skipUrl")
    val skipUrl: String
)
