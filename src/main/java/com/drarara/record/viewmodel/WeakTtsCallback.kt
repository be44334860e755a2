/*
 * Forwards TTS playback events to a RecordViewModel held weakly, dropping them once it is
 * collected. While synthesis is waiting, it posts a buffering notice to the view model's message
 * holder.
 */
package com.drarara.record.viewmodel

import com.drarara.record.viewmodel.tts.TtsCallback
import com.weltevo.base.data.LiveDataEvent

import java.lang.ref.WeakReference

class WeakTtsCallback(private val viewModelReference: WeakReference<RecordViewModel>) : TtsCallback() {
    override fun onTTSPlayEnd() {
        viewModelReference.get()?.onAudioStop()
    }

    override fun onTTSPlayStart() {
        viewModelReference.get()?.onAudioStart()
    }

    override fun onTTSPlayWait() {
        viewModelReference.get()?.message?.postValue(LiveDataEvent("语音合成缓冲中"))
    }
}
