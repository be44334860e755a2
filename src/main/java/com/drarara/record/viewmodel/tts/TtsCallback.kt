/*
 * Implements every QCloudPlayerCallback method with an empty body, so subclasses such as
 * TTSController's callback wrapper override only the events they handle.
 */
package com.drarara.record.viewmodel.tts

import com.tencent.qcloudtts.callback.QCloudPlayerCallback

open class TtsCallback : QCloudPlayerCallback {
  override fun onTTSPlayAudioCachePath(audioCachePath: String?) {

  }

  override fun onTTSPlayEnd() {

  }

  override fun onTTSPlayNext() {

  }

  override fun onTTSPlayProgress(text: String?, utteranceId: Int) {

  }

  override fun onTTSPlayResume() {

  }

  override fun onTTSPlayStart() {

  }

  override fun onTTSPlayStop() {

  }

  override fun onTTSPlayWait() {

  }
}
