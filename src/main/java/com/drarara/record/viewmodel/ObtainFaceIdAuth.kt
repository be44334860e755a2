/*
 * Sends a face photo with the name and ID number from the tip's FaceId template to the face-auth
 * service, then updates the item at handleIndex. A true reply completes the item, while a false
 * reply or an error response marks recognition FAILED. The changed item is then published through
 * updateTipItemModel, and the request state is reset with UIModel(false).
 */
package com.drarara.record.viewmodel

import android.graphics.Bitmap
import com.drarara.data.model.Template
import com.drarara.data.model.UIModel
import com.drarara.record.api.FaceIdAuthInfo
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 请求人脸识别接口获取结果
 */
suspend fun RecordViewModel.obtainFaceIdAuth(
    taskScope: CoroutineScope,
    tipModel: TipWrapModel,
    faceIdBitmap: Bitmap
) {
    val currentItem = tipModel.items[tipModel.handleIndex] as TipItemModel
    val faceId = tipModel.tip.template as? Template.FaceId
    val faceIdAuth = currentItem.recognize as? Recognize.FaceIDAuthRecognize
    // A wrong template or recognize type returns early, so neither updateTipItemModel nor the
    // request-state reset runs.
    if (faceId == null || faceIdAuth == null) return

    // Encoding runs in taskScope but is awaited immediately, so the request waits for it.
    val picBase64Deferred = taskScope.async { bitmapToBase64(faceIdBitmap) }
    val faceIdAuthInfo = FaceIdAuthInfo(
        faceId.idCardNumber,
        faceId.idCardName,
        picBase64Deferred.await()
    )

    val faceIdAuthResult = recordRepository.faceIdAuthResult(faceIdAuthInfo)
    when (faceIdAuthResult) {
        is ResponseResult.Success -> {
            if (faceIdAuthResult.data) {
                val targetItem = tipModel.items[tipModel.handleIndex] as TipItemModel
                targetItem.isItemCompleted = true
                //自动选择
                targetItem.checkState =
                    if (tipModel.tip.isAutoChoose) CheckState.CHECKED else CheckState.HANDLING
                targetItem.recognize?.state = RecognitionState.SUCCEED
            } else {
                faceIdAuth.state = RecognitionState.FAILED
            }
        }
        is ResponseResult.Error -> {
            faceIdAuth.state = RecognitionState.FAILED
            // Only the error path stores the server message as the result.
            faceIdAuth.result = faceIdAuthResult.message
        }
    }
    updateTipItemModel()
    setRequestStateInfo(UIModel(false))
}
