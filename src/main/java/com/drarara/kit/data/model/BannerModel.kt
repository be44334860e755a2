/*
 * Holds one banner entry that Gson fills by the annotated JSON keys; only skipUrl may be null.
 */
package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName

data class BannerModel(
    @field:SerializedName("description")
    val description: String,
    @field:SerializedName("imgUrl")
    val imgUrl: String,
    @field:SerializedName("skipUrl")
    val skipUrl: String?,
    @field:SerializedName("title")
    val title: String
)
