/*
 * Holds five string fields whose JSON keys are fixed by SerializedName, so renaming a Kotlin
 * property does not change the serialized key.
 */
package com.drarara.record.api

import com.google.gson.annotations.SerializedName

data class PDFVoiceInfo(
    @field:SerializedName("agentCode")
    val agentCode: String,

    @field:SerializedName("barCode")
    val barCode: String,

    @field:SerializedName("co")
    val co: String,

    @field:SerializedName("fileCode")
    val fileCode: String,

    @field:SerializedName("policyId")
    val policyId: String
)
