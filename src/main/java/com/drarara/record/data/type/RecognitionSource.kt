package com.drarara.record.data.type

/**
 * 识别的来源
 * @property LOCAL 本机
 * @property REMOTE_1 第一个远端（投保人，与投保人同在时为被保人）
 * @property REMOTE_2 第二个远端（各自分开时的被保人）
 * @property ALL 所有画面
 */
enum class RecognitionSource {
    LOCAL,
    REMOTE_1,
    REMOTE_2,
    ALL
}
