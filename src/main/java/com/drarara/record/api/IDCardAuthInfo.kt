/*
 * Request body for the ID card check; idCardSide defaults to front and the image goes under
 * imgbase64.
 */
package com.drarara.record.api

import com.google.gson.annotations.SerializedName

data class IDCardAuthInfo(
    /**
     * front 身份证正面
     */
    @field:SerializedName("idCardSide")
    val idCardSide: String = "front",

    @field:SerializedName("imgbase64")
    val image: String
)
