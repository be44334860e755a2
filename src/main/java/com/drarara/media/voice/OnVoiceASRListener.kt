package com.drarara.media.voice

/**
 * Callbacks that VoiceManager fires when recognition starts, when result text arrives and when
 * recognition stops.
 */
interface OnVoiceASRListener {

    fun onASRStart()

    fun onResultBack(result: String?)

    fun onASRStop()
}
