package com.drarara.record.data.model

/**
 * 音频动作状态枚举
 */
enum class AudioActionState {
    /** 重新开始 */
    RESTART,

    /** 开始播放 */
    PLAY,

    /** 暂停播放 */
    PAUSE,

    /** 恢复播放 */
    RESUME,

    /** 停止播放 */
    STOP
}
