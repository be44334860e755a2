package com.drarara.record.data.model

import com.drarara.record.data.type.RecognitionAction
import com.drarara.record.data.type.RecognitionSource

/**
 * 识别操作事件载体类
 * @param type 识别类型
 * @param source 来源
 * @param action 操作类型
 */
data class RecognitionActionModel(
    val type: Recognize,
    val source: RecognitionSource,
    val action: RecognitionAction,
)
