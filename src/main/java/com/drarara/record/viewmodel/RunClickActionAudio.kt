/*
 * Handles a tap on an audio step of a tip. The tap is ignored while TTS is playing or while the
 * step waits. A step after the first must be the one being handled. Tapping the first step
 * reselects the current second tip. Any running voice recognition stops before switching.
 */
package com.drarara.record.viewmodel

import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipWrapModel

internal suspend fun RecordViewModel.runClickActionAudio(
  tipWrapModel: TipWrapModel,
  itemIndex: Int
) {

  val tipItemModel = tipWrapModel.items[itemIndex]
  if (
    ttsController.isAudioPlaying() ||
    tipItemModel.checkState == CheckState.WAIT
  ) {
    return
  }

  // 检查当前选中的活动状态 或者 点击的是第一个状态
  if (itemIndex > 0) {
    // For example, with handleIndex 2, tapping step 1 does nothing.
    if (tipWrapModel.handleIndex != itemIndex) {
      return
    }
  } else {
    switchToSecondTip(secondTipIndex, true)
  }

  // 停止识别
  when (val recognize = tipItemModel.recognize) {
    is Recognize.VoiceRecognize -> {
      if (recognize.state == RecognitionState.RECOGNIZING) {
        stopRecognize(getCurrentModel())
      }
    }
    else -> {}
  }

  switchToItem(itemIndex)
}
