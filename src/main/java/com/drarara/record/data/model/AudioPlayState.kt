package com.drarara.record.data.model

/**
 * 音频播放状态
 */
enum class AudioPlayState{
    /** 未播放 */
    NOT_PLAYED,

    /** 正在播放中 */
    PLAYING,

    /** 已暂停 */
    PAUSE,

    /** 恢复播放 */
    RESUME,

    /** 播放停止 */
    STOP,

    /** 播放完成 */
    PLAYED
}
