package com.drarara.record.api

import com.google.gson.annotations.SerializedName as b_2

/**
 * Here fileCode keeps "fileCode" as its key, unlike PDFInfo, which sends it as "id".
 */
data class PDFVoiceInfo(
    @field:b_2("agentCode")
    val agentCode: String,

    @field:b_2("barCode")
    val barCode: String,

    @field:b_2("co")
    val co: String,

    @field:b_2("fileCode")
    val fileCode: String,

    @field:b_2("policyId")
    val policyId: String
)
