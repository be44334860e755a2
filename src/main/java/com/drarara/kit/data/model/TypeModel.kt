package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Equality and hashCode use both system and type, so a match needs both equal.
 */
data class TypeModel(
    @field:b_2("system")
    val system: String,
    @field:b_2("type")
    val type: String
)
