/*
 * Hides the face-size indicators on the previews that match the frame type whose recognition
 * stopped.
 */
package com.drarara.record.ui

import com.drarara.media.face.FrameType

internal class StopFaceRecognizeTask(
    private val faceRecognizeType: FrameType,
    private val fragment: RecordFragment,
) {
    fun run() {
        // A local frame clears only the salesman preview, a screen frame clears all three
        // previews, and any other frame type does nothing.
        when (faceRecognizeType) {
            FrameType.LOCAL_FRAME -> {
                fragment.containerView.salesmanPreview.hideFaceSize()
            }
            FrameType.SCREEN_FRAME -> {
                fragment.containerView.salesmanPreview.hideFaceSize()
                fragment.containerView.policyholderPreview.hideFaceSize()
                fragment.containerView.insuredPreview.hideFaceSize()
            }
            else -> {}
        }
    }
}
