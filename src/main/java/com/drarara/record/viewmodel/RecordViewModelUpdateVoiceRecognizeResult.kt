/*
 * Splits a speech recognition string into candidates and checks that the current item is ready to
 * accept them. For the four voice-bearing template types, it compares the candidates with the
 * template's voice parameters and passes the result on; other templates are ignored.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.Template
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.currentItem
import com.drarara.record.data.model.CheckState
import com.weltevo.base.extension.replaceAllSymbol
import logging.Logger

/**
 * 更新语音识别结果
 */
internal fun RecordViewModel.updateVoiceRecognizeResultAction(result: String) {
    val comma = ','
    // The string is split on commas after replaceAllSymbol is applied with a comma argument;
    // adjacent commas yield empty entries, e.g. "a,,b" gives [a, , b].
    val resultList = result.replaceAllSymbol(comma.toString()).split(comma)
    Logger.log("voice recognize result split: $resultList")
    val currentModel = getCurrentModel()
    val currentTipItem = currentModel.currentItem
    // Every path requires HANDLING; tips that play voice must also have their audio in the PLAYED
    // state before results are accepted.
    if (currentModel.tip.canPlayVoice) {
        if (currentTipItem.audioPlayState != AudioPlayState.PLAYED || currentTipItem.checkState != CheckState.HANDLING) return
    } else {
        if (currentTipItem.checkState != CheckState.HANDLING) return
    }
    when (val template = currentModel.tip.template) {
        is Template.Voice -> {
            val compare = resultList.compareVoiceKeyword(template.voiceParam)
            // The raw, unsplit result is passed along with the comparison.
            updateVoiceRecognizeState(compare, result)
        }
        is Template.SignatureVoice -> {
            val compare = resultList.compareVoiceKeyword(template.voiceParam)
            updateVoiceRecognizeState(compare, result)
        }
        is Template.PDFVoice -> {
            val compare = resultList.compareVoiceKeyword(template.voiceParam)
            updateVoiceRecognizeState(compare, result)
        }
        is Template.SignatureResultVoice -> {
            val compare = resultList.compareVoiceKeyword(template.voiceParam)
            updateVoiceRecognizeState(compare, result)
        }
        else -> Unit
    }
}
