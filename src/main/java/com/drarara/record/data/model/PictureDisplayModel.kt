package com.drarara.record.data.model

/**
 * 图片显示数据类
 * @param tipWrapModel 提示信息数据类
 * @param linkIndex 本地跳转索引
 * @param pictureUrl 图片地址
 * @param title 图片标题
 */
data class PictureDisplayModel(
    val tipWrapModel: TipWrapModel,
    val linkIndex: Int,
    val pictureUrl: String,
    val title: String,
)
