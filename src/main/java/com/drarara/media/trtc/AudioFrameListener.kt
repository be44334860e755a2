/*
 * Declares the callback that delivers audio frames tagged with a user id.
 */
package com.drarara.media.trtc

import com.drarara.media.record.AudioFrame

/**
 * 音频帧回调，userId为null代表本地或混音数据
 */
fun interface AudioFrameListener {
    fun onAudioFrameAvailable(userId: String?, audioFrame: AudioFrame)
}
