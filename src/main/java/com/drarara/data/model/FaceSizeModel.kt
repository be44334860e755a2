package com.drarara.data.model

import com.google.gson.annotations.SerializedName as b_2

data class FaceSizeModel(
    @b_2("isOpen")
    val isOpen: Boolean,
    @b_2("buckleScore")
    private val score: String?,
    @b_2("localFaceNumber")
    private val salesmanFace: String?,
    @b_2("rtcDistalFaceNumber")
    private val insuredFace: String?,
    @b_2("rtcLocalFaceNumber")
    private val policyholderFace: String?,
) {

    /**
     * Each call parses again. Null gives 0, "12" gives 12, and text like "4.5" makes toInt() throw
     * NumberFormatException.
     */
    val buckleScore: Int
        get() = score?.toInt() ?: 0

    val insuredFaceCount: Int
        get() = insuredFace?.toInt() ?: 0

    val salesmanFaceCount: Int
        get() = salesmanFace?.toInt() ?: 0

    val policyholderFaceCount: Int
        get() = policyholderFace?.toInt() ?: 0
}
