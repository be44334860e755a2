package com.drarara.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Every field is a non-null String, so each one needs a value; video, PDF and photo buckets are
 * kept apart.
 */
data class CmsModel(
    @b_2("accKey")
    val accKey: String,
    @b_2("id")
    val id: String,
    @b_2("ipAddr")
    val ipAddr: String,
    @b_2("secret")
    val secret: String,
    @b_2("type")
    val type: String,
    @b_2("vcsCommitUrl")
    val vcsCommitUrl: String,
    @b_2("videoBucket")
    val videoBucket: String,
    @b_2("pdfBucket")
    val pdfBucket: String,
    @b_2("photoBucket")
    val photoBucket: String
)
