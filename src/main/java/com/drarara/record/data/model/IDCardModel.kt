package com.drarara.record.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * All six fields are non-null strings; each annotation key equals its property name.
 */
data class IDCardModel(
    @b_2("address")
    val address: String,
    @b_2("birthday")
    val birthday: String,
    @b_2("idNumber")
    val idNumber: String,
    @b_2("name")
    val name: String,
    @b_2("nation")
    val nation: String,
    @b_2("sex")
    val sex: String,
)
