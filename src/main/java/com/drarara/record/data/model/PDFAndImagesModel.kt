package com.drarara.record.data.model

import java.util.ArrayList

import com.google.gson.annotations.SerializedName as b_2

/***
 * PDF与PDFImages数据类
 * */
data class PDFAndImagesModel(
    /** pdf路径 */
    @b_2("pdfUrl")
    val pdfUrl: String,

    /** pdf照片列表 */
    @b_2("pdfImgUrl")
    val pdfImagesUrl: ArrayList<String>
)
