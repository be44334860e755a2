/*
 * Holds ID card fields as plain strings, each mapped by Gson to a JSON key of the same name.
 */
package com.drarara.record.data.model

import com.google.gson.annotations.SerializedName

/**
 * All six fields are declared non-null Strings.
 */
data class IDCardModel(
    @SerializedName("address")
    val address: String,
    @SerializedName("birthday")
    val birthday: String,
    @SerializedName("idNumber")
    val idNumber: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("nation")
    val nation: String,
    @SerializedName("sex")
    val sex: String,
)
