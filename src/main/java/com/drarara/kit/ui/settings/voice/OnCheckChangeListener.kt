/*
 * A single-method interface, so callers can pass a lambda receiving the changed VoiceItemModel.
 */
package com.drarara.kit.ui.settings.voice

fun interface OnCheckChangeListener {
    fun onChanged(model: VoiceItemModel)
}
