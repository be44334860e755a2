/*
 * Applies a remote signing status to the given wrap model's current item. On success it marks the
 * item completed, stores the signature url and sets CHECKED or HANDLING, depending on auto-choose.
 * Failure and start only post a message.
 */
package com.drarara.record.viewmodel

import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.viewmodel.im.IMModel
import com.drarara.record.viewmodel.im.State

/**
 * 请远端签订信息结果
 */
internal fun RecordViewModel.updateSignResultAction(signResult: IMModel.SignResult, item: TipWrapModel) {
    when (signResult.message) {
        State.SUCCESS -> {
            item.currentItem.apply {
                isItemCompleted = true
                this.checkState = if (item.tip.isAutoChoose) CheckState.CHECKED else CheckState.HANDLING
                this.signatureResult = signResult.url
                updateTipItemModel()
            }
        }
        // On failure the item's state is left untouched, so signing can be retried.
        State.FAIL -> MessageUtils.postMessage("远端用户签字失败，请重试！", message)
        State.Start -> MessageUtils.postMessage("远端用户正在签字中...", message)
        else -> Unit
    }
}
