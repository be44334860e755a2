/*
 * Compares a trimmed ID card result with the name and number in the current tip's ID card
 * template. It stores the outcome on the current item, then stops recognition. Results count only
 * while the item is HANDLING and, for tips that play voice, after their audio has played.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.Template
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.currentItem
import logging.Logger

/**
 * 更新识读身份证结果
 */
internal fun RecordViewModel.updateIDCardRecognizeResultAction(nameResult: String, numberResult: String) {
    val name = nameResult.trim()
    val number = numberResult.trim()
    Logger.log("idCard recognize result, name: $name, number: $number")
    getCurrentModel().run {
        val tip = tip
        val item = currentItem
        val autoChoose = tip.isAutoChoose
        // Late or repeated results for an item that is no longer handling are dropped.
        if (item.checkState != CheckState.HANDLING) return
        if (tip.canPlayVoice) if (item.audioPlayState != AudioPlayState.PLAYED) return
        tip.let {
            val template = it.template
            if (template is Template.IDCard) {
                // Both fields must match exactly after trimming; for example, " Li " matches "Li",
                // but a number that differs by one character fails.
                val state = name == template.idCardName && number == template.idCardNumber
                val recognitionState = if (state) RecognitionState.SUCCEED else RecognitionState.FAILED
                item.recognize.run { if (this is Recognize.IDCardRecognize) {
                    this.state = recognitionState
                    idCardName = name
                    idCardNumber = number
                } }
                item.isItemCompleted = state
                if (state) {
                    // Without auto-choose, a matched item is marked completed but stays HANDLING.
                    if (autoChoose) item.checkState = CheckState.CHECKED
                }
                updateTipItemModel()
                // Recognition stops on both success and failure, but only for ID card templates.
                stopRecognize(this)
            }
        }
    }
}
