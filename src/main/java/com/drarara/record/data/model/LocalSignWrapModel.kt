package com.drarara.record.data.model

/**
 * 本地签名附带信息数据类
 * @param signatureUrl 签名文件地址
 * @param tipWrapModel 提示信息
 * @param signResult 签名结果
 */
data class LocalSignWrapModel(
    val signatureUrl: String,
    val tipWrapModel: TipWrapModel,
    var signResult: String?
)
