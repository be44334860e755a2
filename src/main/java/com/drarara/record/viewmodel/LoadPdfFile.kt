/*
 * Fetches a document's download data and, for broadcast links, its voice data as well, then hands
 * them with the tip and link index to downloadPDFFile. A failed request posts a load-failure
 * message instead. The request state is reset at the end, unless a null fileCode returns first.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.UIModel
import com.drarara.record.api.PDFInfo
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.UrlModel
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun RecordViewModel.loadPdfFile(
    url: UrlModel,
    tipWrapModel: TipWrapModel,
    linkIndex: Int
) {
    // Only the exact value "Y" takes the broadcast path; null or any other value loads without
    // voice.
    if (url.broadcast != "Y") {
        val fileCode = url.fileCode ?: return
        val pdfInfo = PDFInfo(url.userId ?: "", url.pdfType ?: "", fileCode)
        when (val response = recordRepository.pdfAndImagesUrl(pdfInfo)) {
            is ResponseResult.Success -> {
                // This path has no voice data, so null is passed.
                downloadPDFFile(
                    tipWrapModel,
                    url,
                    response.data,
                    null,
                    linkIndex
                )
            }
            is ResponseResult.Error -> {
                MessageUtils.postMessage("文件加载失败，请确保网络信号正常后重新打开！", message)
            }
        }
    } else {
        if (url.fileCode == null) return
        //获取语音文件
        coroutineScope {
            // Both requests run at the same time; coroutineScope does not finish until both are
            // awaited.
            val pdfVoice = async { requestPdfVoice(url) }
            val pdfFile = async { requestPdfAndImages(url) }
            val voiceResponse = pdfVoice.await()
            val response = pdfFile.await()
            // The voice error is checked first, so only one message is posted when both requests
            // fail.
            if (voiceResponse is ResponseResult.Error) {
                MessageUtils.postMessage("文件加载失败，请确保网络信号正常后重新打开！", message)
            } else if (response is ResponseResult.Error) {
                MessageUtils.postMessage("文件加载失败，请确保网络信号正常后重新打开！", message)
            } else if (voiceResponse is ResponseResult.Success && response is ResponseResult.Success) {
                downloadPDFFile(
                    tipWrapModel,
                    url,
                    response.data,
                    voiceResponse.data,
                    linkIndex
                )
            }
        }
    }
    setRequestStateInfo(UIModel(false))
}
