/*
 * Gson-mapped pair of system and type strings from JSON.
 */
package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName

data class TypeModel(
    @field:SerializedName("system")
    val system: String,
    @field:SerializedName("type")
    val type: String
)
