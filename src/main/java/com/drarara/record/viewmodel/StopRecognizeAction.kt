/*
 * Sends a STOP recognition action for the wrapper's current item through recognize. It does
 * nothing when that item has no recognize info. startRecognizeAction takes the same steps and
 * differs only in sending START.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.TemplateSecondTipModel
import com.drarara.record.data.model.RecognitionActionModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.data.type.RecognitionAction
import com.drarara.record.data.type.RecognitionSource

/**
 * 执行识别动作 - 终止
 */
internal fun RecordViewModel.stopRecognizeAction(
    currentModel: TipWrapModel,
    source: RecognitionSource?,
    tip: TemplateSecondTipModel
) {
    val recognizeInfo = currentModel.currentItem.recognize
    if (null != recognizeInfo) {
        var recognizeSource = source
        // A null source is replaced by the one derived from the tip's template before the action
        // is sent.
        if (null == recognizeSource) {
            recognizeSource = getRecognitionSourceByTemplate(tip.template)
        }
        recognize.setValue(
            RecognitionActionModel(
                recognizeInfo,
                recognizeSource,
                RecognitionAction.STOP
            )
        )
    }
}
