/*
 * Moves the current model to another sub-tip index, optionally resets it, stops TTS playback and
 * recomputes the current item's check state. If recording is not waiting and the item ends up
 * HANDLING, it adds tip info, jumps to the first item and starts face recognition.
 */
package com.drarara.record.viewmodel

import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.currentItem
import com.drarara.record.data.model.RecordState

internal fun RecordViewModel.switchToSecondTipAction(index: Int, reset: Boolean) {
    // An out-of-range index is ignored; with three sub-tips, lastIndex is 2, so 3 or -1 returns
    // unchanged.
    if (index > tipModels[tipIndex].lastIndex || index < 0) return

    secondTipIndex = index
    getCurrentModel().apply {
        if (reset) resetWithRetryTime()
        stopTTSPlay()
        val item = this@switchToSecondTipAction.getCurrentModel().currentItem
        // A waiting recording forces WAIT; otherwise WAIT becomes HANDLING, HANDLING is reset and
        // stays HANDLING, and any other state is kept.
        val state = if (recordState == RecordState.WAIT) CheckState.WAIT else {
            when (item.checkState) {
                CheckState.WAIT -> CheckState.HANDLING
                CheckState.HANDLING -> {
                    this.resetWithRetryTime()
                    CheckState.HANDLING
                }
                else -> item.checkState
            }
        }
        item.checkState = state
        updateTipItemModel()
        if (recordState == RecordState.WAIT) return
        if (state == CheckState.HANDLING) {
            addToRecordTipInfo(this@switchToSecondTipAction.getCurrentModel())
            switchToItem(0)
            startFaceRecognize()
        }
    }
}
