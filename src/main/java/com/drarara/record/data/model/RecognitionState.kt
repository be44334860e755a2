package com.drarara.record.data.model

/**
 * 识别状态枚举
 */
enum class RecognitionState {
    /** 待识别 */
    WAIT,

    /** 正在识别 */
    RECOGNIZING,

    /** 识别成功 */
    SUCCEED,

    /** 识别失败 */
    FAILED
}
