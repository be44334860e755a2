/*
 * Gson fills thirteen String properties of an SMS reply from their annotated JSON keys, and one
 * mutable flag sits in the class body.
 */
package com.drarara.kit.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field, smsInterval included, is a String, so any numeric use needs parsing first.
 */
data class SMSResultModel(
    @field:SerializedName("contextFix")
    val contextFix: String,
    @field:SerializedName("contextToken")
    val contextToken: String,
    @field:SerializedName("mobileStar")
    val mobileStar: String,
    @field:SerializedName("mobileSub")
    val mobileSub: String,
    @field:SerializedName("resRemark")
    val resRemark: String,
    @field:SerializedName("result")
    val result: String,
    @field:SerializedName("resultMessage")
    val resultMessage: String,
    @field:SerializedName("smsId")
    val smsId: String,
    @field:SerializedName("smsInterval")
    val smsInterval: String,
    @field:SerializedName("smsType")
    val smsType: String,
    @field:SerializedName("thirdName")
    val thirdName: String,
    @field:SerializedName("thirdOtherNo")
    val thirdOtherNo: String,
    @field:SerializedName("thirdType")
    val thirdType: String
){
    /**
     * Declared outside the constructor, so it defaults to false and equals, hashCode, copy and
     * toString ignore it.
     */
    var isVoiceCode: Boolean = false
}
