/*
 * Face settings arrive from JSON as nullable strings, and the public Int properties parse them
 * again on every read; localFaceNumber feeds the salesman count.
 */
package com.drarara.data.model

import com.google.gson.annotations.SerializedName

data class FaceSizeModel(
    @SerializedName("isOpen")
    val isOpen: Boolean,
    @SerializedName("buckleScore")
    private val score: String?,
    @SerializedName("localFaceNumber")
    private val salesmanFace: String?,
    @SerializedName("rtcDistalFaceNumber")
    private val insuredFace: String?,
    @SerializedName("rtcLocalFaceNumber")
    private val policyholderFace: String?,
) {

    /**
     * A null string gives 0 and "7" gives 7, but a non-integer string such as "3.5" makes toInt
     * throw NumberFormatException.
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
