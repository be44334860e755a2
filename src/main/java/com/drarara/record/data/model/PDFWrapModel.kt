package com.drarara.record.data.model

import com.drarara.data.type.LocationType

/**
 * pdf附带信息数据类
 * @param pdf pdf文件 String路径
 * @param tipWrapModel TipWrapModel提示信息
 * @param currentPage pdf现在阅读页条
 */
data class PDFWrapModel(
    val locationType: LocationType,
    /** 语音朗读内容 */
    val voiceContent: String? = null,
    val pdf: String,
    val urlModel:UrlModel,
    val tipWrapModel: TipWrapModel,
    val linkIndex: Int,
    var audioPlayState: AudioPlayState = AudioPlayState.NOT_PLAYED,
    var isReadFinished: Boolean = false,
    var currentPage: Int
)
