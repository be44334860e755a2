package com.drarara.record.api

import com.google.gson.annotations.SerializedName as b_2

/**
 * Body for obtainIDCardAuthResult. idCardSide defaults to "front", so callers usually pass only
 * image.
 */
data class IDCardAuthInfo(
    /**
     * front 身份证正面
     */
    @field:b_2("idCardSide")
    val idCardSide: String = "front",

    @field:b_2("imgbase64")
    val image: String
)
