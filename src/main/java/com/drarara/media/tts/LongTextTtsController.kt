/*
 * Runs one QCloudMediaService per text. startTts stops any running service, builds a new one from
 * the stored UserConfig, applies the kept volume and starts it with doPlayNext. init must run
 * first: before it, startTts only reports a sign failure to the handler, and the project, voice
 * and speed setters do nothing because no config exists. pause, resume and stop act on the current
 * service and do nothing when there is none.
 */
package com.drarara.media.tts

import android.content.Context
import com.tencent.qcloudtts.VoiceErrorCode
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import com.tencent.qcloudtts.exception.TtsException
import com.tencent.utils.UserConfig

/**
 * 长文本语音合成：每段文字交给一个新的[QCloudMediaService]，逐行请求合成并播放。
 * 未init（没有云端密钥）时，startTts只通过handler报错。
 */
class LongTextTtsController {
    private var context: Context? = null
    private var userConfig: UserConfig? = null
    /**
     * Kept here so that services created later get it, not just the current one.
     */
    private var volume = 100
    private var service: QCloudMediaService? = null

    fun init(context: Context, appId: Long, secretId: String, secretKey: String, token: String?) {
        // Holds the application context rather than the one passed in.
        this.context = context.applicationContext
        userConfig = UserConfig().apply {
            this.secretId = secretId
            this.secretKey = secretKey
            this.token = token
        }
    }

    fun setProjectId(projectId: Int) {
        userConfig?.projectId = projectId
    }

    fun setVoiceType(voiceType: Int) {
        userConfig?.voiceType = voiceType
    }

    fun setVoiceSpeed(speed: Int) {
        userConfig?.speed = speed
    }

    fun setPlayVolume(volume: Int) {
        this.volume = volume
        service?.setPlayVolume(volume)
    }

    fun startTts(text: String, handler: TtsExceptionHandler, callback: QCloudPlayerCallback) {
        // Cancels the previous service's requests and playback first, so only one text plays at a
        // time.
        stop()
        val config = userConfig
        if (config == null) {
            handler.onRequestException(TtsException(VoiceErrorCode.TTS_ERROR_CODE_GENERATE_SIGN_FAIL))
            return
        }
        service = QCloudMediaService(context, text, callback, handler, config).also {
            it.setPlayVolume(volume)
            it.doPlayNext()
        }
    }

    fun pause() {
        service?.pausePlay()
    }

    fun resume() {
        service?.resumePlay()
    }

    fun stop() {
        service?.let {
            it.cancelAllRequest()
            it.stopPlay(false)
        }
        service = null
    }
}
