package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * All thirteen properties are non-null Strings, smsInterval included, so numeric use needs
 * parsing.
 */
data class SMSResultModel(
    @field:b_2("contextFix")
    val contextFix: String,
    @field:b_2("contextToken")
    val contextToken: String,
    @field:b_2("mobileStar")
    val mobileStar: String,
    @field:b_2("mobileSub")
    val mobileSub: String,
    @field:b_2("resRemark")
    val resRemark: String,
    @field:b_2("result")
    val result: String,
    @field:b_2("resultMessage")
    val resultMessage: String,
    @field:b_2("smsId")
    val smsId: String,
    @field:b_2("smsInterval")
    val smsInterval: String,
    @field:b_2("smsType")
    val smsType: String,
    @field:b_2("thirdName")
    val thirdName: String,
    @field:b_2("thirdOtherNo")
    val thirdOtherNo: String,
    @field:b_2("thirdType")
    val thirdType: String
){
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    var isVoiceCode: Boolean = false
}
