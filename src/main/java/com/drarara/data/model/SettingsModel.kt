package com.drarara.data.model

import com.drarara.data.type.VoiceSpeed
import com.drarara.data.type.VoiceType

/**
 * 用户设置：TTS voice and speed, and whether videos upload only over Wi-Fi.
 */
data class SettingsModel(
    val voiceType: VoiceType,
    val voiceSpeed: VoiceSpeed,
    val videoUploadOnlyWiFi: Boolean
)
