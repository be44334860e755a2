package com.drarara.record.data.model

import com.drarara.record.data.type.UrlType

import com.google.gson.annotations.SerializedName as b_2

/**
 * 录音文件提示语自带的链接标签要素
 * */
data class UrlModel(
        @b_2("type")
        val type: UrlType,
        @b_2("pdfType")
        val pdfType: String? = null,
        @b_2("broadcast")
        val broadcast: String? = null,
        @b_2("fileCode")
        val fileCode: String? = null,
        @b_2("barCode")
        val barCode: String? = null,
        @b_2("custRole")
        val custRole: String? = null,
        @b_2("fileName")
        val fileName: String? = null,
        @b_2("cutdown")
        val countDown: Int? = null,
        @b_2("title")
        val title: String? = null,
        @b_2("url")
        val url: String? = null,
        @b_2("contextToken")
        val contextToken: String? = null,
        @b_2("userId")
        val userId: String? = null,
)
