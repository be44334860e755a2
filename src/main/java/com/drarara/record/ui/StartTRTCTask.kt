/*
 * Starts TRTC on the fragment only when a TencentSigModel is present and the call is a video call.
 */
package com.drarara.record.ui

import com.drarara.record.data.model.TencentSigModel

internal class StartTRTCTask(
    private val model: TencentSigModel?,
    private val fragment: RecordFragment,
) {

    fun run() {
        if (model == null || !fragment.isVideoCall) return
        fragment.startTRTC(model)
    }
}
