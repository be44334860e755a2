package com.drarara.record.viewmodel

import com.drarara.record.data.model.UrlModel

/**
 * 获取pdf文件的语音
 */
suspend fun RecordViewModel.requestPdfVoice(
    urlModel: UrlModel,
) =
    recordRepository.pdfVoiceContent(urlModel.fileCode ?: "")
