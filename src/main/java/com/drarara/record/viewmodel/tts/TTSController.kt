/*
 * Drives Tencent long-text speech synthesis and passes its audio on to a media manager. Synthesis
 * runs in a lazily created LongTextTtsController whose callbacks are wrapped. Each reported audio
 * cache path is queued, and start, resume and next events each hand the oldest queued path to
 * mediaManager's trtcManager. The wrappers also record the player state for isAudioPlaying and
 * clear the queue on stop or a request exception. They then forward the events they override to
 * the caller's handler and callback.
 */
package com.drarara.record.viewmodel.tts

import android.content.Context

import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import com.tencent.qcloudtts.exception.TtsException
import com.drarara.data.DraraRaSDK
import com.drarara.data.type.VoiceSpeed
import com.drarara.data.type.VoiceType
import com.drarara.media.MediaManager
import com.drarara.media.tts.LongTextTtsController
import com.drarara.media.tts.PlayerState

import java.util.concurrent.ConcurrentLinkedDeque

import timber.log.Timber

/**
 * 文字合成语音
 */
class TTSController(context: Context) {

  /**
   * Created on first use; if DraraRaSDK.cloudTempConfig is null, the controller is built without
   * init, project id or volume. Play volume starts at 0.
   */
  private val tencentTtsController: LongTextTtsController by lazy {
    LongTextTtsController().apply {
      val cloudTempConfig = DraraRaSDK.cloudTempConfig
      if (cloudTempConfig != null) {
        init(
          context,
          cloudTempConfig.appId.toLong(),
          cloudTempConfig.secretId,
          cloudTempConfig.secretKey,
          cloudTempConfig.token
        )
        setProjectId(cloudTempConfig.projectId)
        setPlayVolume(0)
      }
    }
  }

  /**
   * Volatile so isAudioPlaying sees the state a callback last wrote on any thread; starting as
   * STOP, nothing counts as playing before the first event.
   */
  @Volatile
  private var playerState = PlayerState.STOP

  /**
   * FIFO of cache paths: appended as synthesis reports them and taken from the head one per start,
   * resume or next event. For example, if paths A then B arrive, start plays A and next plays B.
   */
  private val ttsCachePath = ConcurrentLinkedDeque<String>()

  fun setPlayVolume(volume: Int) {
    tencentTtsController.setPlayVolume(volume)
  }

  fun startTts(text: String, handler: TtsExceptionHandler, callback: QCloudPlayerCallback) {
    tencentTtsController.startTts(text, TtsHandler(handler), TtsControllerCallback(callback))
  }

  /**
   * Each playback control goes to both the synthesizer and trtcManager; the latter is skipped
   * while no media manager is set.
   */
  fun resume() {
    tencentTtsController.resume()
    mediaManager?.trtcManager?.resumeTTS()
  }

  fun pause() {
    tencentTtsController.pause()
    mediaManager?.trtcManager?.pauseTTS()
  }

  fun stop() {
    tencentTtsController.stop()
    mediaManager?.trtcManager?.stopTTS()
  }

  fun setVoiceType(type: VoiceType) {
    tencentTtsController.setVoiceType(type.num)
  }

  fun setVoiceSpeed(speed: VoiceSpeed) {
    tencentTtsController.setVoiceSpeed(speed.num)
  }

  /**
   * WAIT counts as playing; only STOP and END count as stopped.
   */
  fun isAudioPlaying() = when (playerState) {
    PlayerState.START,
    PlayerState.WAIT,
    PlayerState.RESUME,
    PlayerState.NEXT,
    -> true
    PlayerState.STOP,
    PlayerState.END -> false
  }

  private var mediaManager: MediaManager? = null

  fun setMediaManager(manager: MediaManager) {
    mediaManager = manager
  }

  inner class TtsHandler(private val handler: TtsExceptionHandler) : TtsExceptionHandler {
    override fun onRequestException(e: TtsException?) {
      ttsCachePath.clear()
      handler.onRequestException(e)
    }
  }

  inner class TtsControllerCallback(private val callback: QCloudPlayerCallback) :
    TtsCallback() {

    /**
     * Does nothing on an empty queue; with no media manager set, the path is still removed but not
     * played.
     */
    private fun playTTS() {
      ttsCachePath.pollFirst()?.let {
        mediaManager?.trtcManager?.playTTS(it)
      }
    }

    override fun onTTSPlayAudioCachePath(audioCachePath: String?) {
      audioCachePath?.let {
        Timber.d("腾讯语音合成: onTTSPlayAudioCachePath, path = ${
          it.split("/").last()
        }")
        ttsCachePath.add(it)
      }
      // Forwarded even when the path is null, though only a non-null path is queued.
      callback.onTTSPlayAudioCachePath(audioCachePath)
    }

    override fun onTTSPlayEnd() {
      Timber.d("腾讯语音合成: onTTSPlayEnd")
      playerState = PlayerState.END
      callback.onTTSPlayEnd()
    }

    override fun onTTSPlayNext() {
      Timber.d("腾讯语音合成: onTTSPlayNext")
      playerState = PlayerState.NEXT
      playTTS()
      callback.onTTSPlayNext()
    }

    override fun onTTSPlayResume() {
      Timber.d("腾讯语音合成: onTTSPlayResume")
      playerState = PlayerState.RESUME
      playTTS()
      callback.onTTSPlayResume()
    }

    override fun onTTSPlayStart() {
      Timber.d("腾讯语音合成: onTTSPlayStart")
      playerState = PlayerState.START
      playTTS()
      callback.onTTSPlayStart()
    }

    override fun onTTSPlayStop() {
      Timber.d("腾讯语音合成: onTTSPlayStop")
      playerState = PlayerState.STOP
      ttsCachePath.clear()
      callback.onTTSPlayStop()
    }

    override fun onTTSPlayWait() {
      Timber.d("腾讯语音合成: onTTSPlayWait")
      playerState = PlayerState.WAIT
      callback.onTTSPlayWait()
    }
  }
}
