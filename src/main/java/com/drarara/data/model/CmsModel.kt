/*
 * Describes a content storage location that Gson reads from JSON: an access key, secret, address
 * and commit URL, plus separate bucket names for video, PDF and photo files.
 */
package com.drarara.data.model

import com.google.gson.annotations.SerializedName

data class CmsModel(
    @SerializedName("accKey")
    val accKey: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("ipAddr")
    val ipAddr: String,
    @SerializedName("secret")
    val secret: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("vcsCommitUrl")
    val vcsCommitUrl: String,
    @SerializedName("videoBucket")
    val videoBucket: String,
    @SerializedName("pdfBucket")
    val pdfBucket: String,
    @SerializedName("photoBucket")
    val photoBucket: String
)
