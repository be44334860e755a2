/*
 * Sends an ID-card snapshot as Base64 to the ID-card auth service, parses the JSON reply into
 * IDCardModel with Gson, and compares the returned name and number with the tip's IDCard template.
 * A match marks the item at handleIndex as completed. A mismatch, a parse failure or an error
 * response sets the recognize state to FAILED. Every path that reaches the service ends by
 * publishing through updateTipItemModel and setting a request-state UIModel with false.
 */
package com.drarara.record.viewmodel

import android.graphics.Bitmap
import com.google.gson.Gson
import com.drarara.data.model.Template
import com.drarara.data.model.UIModel
import com.drarara.record.api.IDCardAuthInfo
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.IDCardModel
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 请求eid接口获取结果
 */
suspend fun RecordViewModel.obtainIDCardAuth(
    taskScope: CoroutineScope,
    tipModel: TipWrapModel,
    cameraSnapshot: Bitmap
) {
    val currentItem = tipModel.items[tipModel.handleIndex] as TipItemModel
    val idCard = tipModel.tip.template as? Template.IDCard
    val idCardAuth = currentItem.recognize as? Recognize.IDCardRecognize
    // A wrong template or recognize type returns early, leaving the request state and the item
    // list unchanged.
    if (idCard == null || idCardAuth == null) return

    val frontPicBase64Deferred = taskScope.async { idCardBitmapTask(cameraSnapshot) }
    val idcardAuthInfo = IDCardAuthInfo(
        image = frontPicBase64Deferred.await()
    )

    val idCardAuthResult = recordRepository.idCardAuthResult(idcardAuthInfo)
    when (idCardAuthResult) {
        is ResponseResult.Success -> {
            try {
                // Gson may throw on malformed JSON, and a null result fails on the field access
                // below; both land in the catch.
                val idCardModel = Gson().fromJson(idCardAuthResult.data, IDCardModel::class.java)
                // Both the name and the number must equal the template's, so a correct name with
                // one digit off in the number still fails.
                if (idCardModel.name == idCard.idCardName && idCardModel.idNumber == idCard.idCardNumber) {
                    idCardAuth.state = RecognitionState.SUCCEED
                    idCardAuth.idCardName = idCardModel.name
                    idCardAuth.idCardNumber = idCardModel.idNumber
                    val targetItem = tipModel.items[tipModel.handleIndex] as TipItemModel
                    targetItem.isItemCompleted = true
                    //自动选择
                    targetItem.checkState =
                        if (tipModel.tip.isAutoChoose) CheckState.CHECKED else CheckState.HANDLING
                } else {
                    // The returned values are kept on the recognize even on a mismatch.
                    idCardAuth.state = RecognitionState.FAILED
                    idCardAuth.idCardName = idCardModel.name
                    idCardAuth.idCardNumber = idCardModel.idNumber
                }
                updateTipItemModel()
                setRequestStateInfo(UIModel(false))
            } catch (e: Exception) {
                e.printStackTrace()
                idCardAuth.state = RecognitionState.FAILED
                updateTipItemModel()
                setRequestStateInfo(UIModel<Any>(false, message = "数据解析异常，请重试！"))
            }
        }
        is ResponseResult.Error -> {
            setRequestStateInfo(UIModel(false))
            idCardAuth.state = RecognitionState.FAILED
            updateTipItemModel()
            // This second call supersedes the plain reset above and carries the server's error
            // message.
            setRequestStateInfo(UIModel<Any>(false, message = idCardAuthResult.message))
        }
    }
}
