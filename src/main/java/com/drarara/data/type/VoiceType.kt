package com.drarara.data.type

import androidx.annotation.StringRes
import com.drarara.base.R

/**
 * TTS 音色。num is the voice id handed to the TTS engine and kept in the settings store.
 */
enum class VoiceType(val num: Int, @StringRes val description: Int) {
    VOICE_TYPE_ZHI_XIA(1000, R.string.data_voice_type_zhi_xia)
}

val Int.toVoiceType: VoiceType
    get() = VoiceType.values().firstOrNull { it.num == this } ?: VoiceType.VOICE_TYPE_ZHI_XIA
