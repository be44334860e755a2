/*
 * Builds PDFInfo from the URL model, replacing each null userId, pdfType or fileCode with an empty
 * string, and returns the repository's result as is.
 */
package com.drarara.record.viewmodel

import com.drarara.record.api.PDFInfo
import com.drarara.record.data.model.PDFAndImagesModel
import com.drarara.record.data.model.UrlModel
import com.weltevo.base.retrofit.common.ResponseResult

/**
 * 获取pdf文件和图片
 */
suspend fun RecordViewModel.requestPdfAndImages(
    urlModel: UrlModel,
) :ResponseResult<PDFAndImagesModel>{
    val pdfInfo = PDFInfo(
        urlModel.userId ?: "",
        urlModel.pdfType ?: "",
        urlModel.fileCode ?: ""
    )
    return recordRepository.pdfAndImagesUrl(pdfInfo)
}
