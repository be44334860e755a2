package com.drarara.media.face

/**
 * 帧类型
 */
enum class FrameType {
    // 本地帧类型
    LOCAL_FRAME,

    // 屏幕画面帧类型
    SCREEN_FRAME,
}
