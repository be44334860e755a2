package com.drarara.record.data.model

import com.drarara.record.data.type.UrlType

import com.google.gson.annotations.SerializedName

/**
 * 录音文件提示语自带的链接标签要素
 * */
data class UrlModel(
        @SerializedName("type")
        val type: UrlType,
        @SerializedName("pdfType")
        val pdfType: String? = null,
        @SerializedName("broadcast")
        val broadcast: String? = null,
        @SerializedName("fileCode")
        val fileCode: String? = null,
        @SerializedName("barCode")
        val barCode: String? = null,
        @SerializedName("custRole")
        val custRole: String? = null,
        @SerializedName("fileName")
        val fileName: String? = null,
        @SerializedName("cutdown")
        val countDown: Int? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("contextToken")
        val contextToken: String? = null,
        @SerializedName("userId")
        val userId: String? = null,
)
