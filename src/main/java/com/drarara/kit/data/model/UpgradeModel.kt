/*
 * Holds upgrade metadata parsed by Gson, mapping JSON keys such as checkVersion and version onto
 * versionCode and versionName; fullFile and upgradeUrl may be null.
 */
package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName

data class UpgradeModel(
    @SerializedName("checkVersion")
    val versionCode: Int,
    @SerializedName("version")
    val versionName: String,
    @SerializedName("fullFile")
    val fullFile: String?,
    @SerializedName("upgradeUrl")
    val upgradeUrl: String?,
    @SerializedName("type")
    val type: String,
    @SerializedName("updateDetails")
    val updateDetails: String,
    @SerializedName("updateTime")
    val updateTime: Long
)
