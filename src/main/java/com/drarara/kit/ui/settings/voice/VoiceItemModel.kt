package com.drarara.kit.ui.settings.voice

// 使用普通数据类
data class VoiceItemModel(
    val itemId: Int,
    val itemText: String,
    val isChecked: Boolean
)
