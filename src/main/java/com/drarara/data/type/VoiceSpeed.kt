package com.drarara.data.type

import androidx.annotation.StringRes
import com.drarara.base.R

/**
 * TTS 语速。num is the engine's speed step, 0 being normal.
 */
enum class VoiceSpeed(val num: Int, @StringRes val description: Int) {
    VOICE_SPEED_NORMAL(0, R.string.data_voice_speed_normal),
    VOICE_SPEED_ACCELERATE(1, R.string.data_voice_speed_accelerate)
}

val Int.toVoiceSpeed: VoiceSpeed
    get() = VoiceSpeed.values().firstOrNull { it.num == this } ?: VoiceSpeed.VOICE_SPEED_NORMAL
