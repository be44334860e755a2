/*
 * Lists the actions a dialog reports: audio, closing and PDF paging.
 */
package com.drarara.record.eventbus

/**
 * 弹窗里的动作
 */
enum class DialogActionType {
    AUDIO_PLAY,
    AUDIO_PAUSE,
    AUDIO_REPLAY,
    CLOSE,
    CLOSE_AND_NEXT,
    PDF_PAGE_CHANGE
}
