package com.drarara.record.data.model

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

/***
 * PDF与PDFImages数据类
 * */
data class PDFAndImagesModel(
    /** pdf路径 */
    @SerializedName("pdfUrl")
    val pdfUrl: String,

    /** pdf照片列表 */
    @SerializedName("pdfImgUrl")
    val pdfImagesUrl: ArrayList<String>
)
