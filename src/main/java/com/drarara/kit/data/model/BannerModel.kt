package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * skipUrl is the only nullable property, so callers must handle null.
 */
data class BannerModel(
    @field:b_2("description")
    val description: String,
    @field:b_2("imgUrl")
    val imgUrl: String,
    @field:b_2("skipUrl")
    val skipUrl: String?,
    @field:b_2("title")
    val title: String
)
