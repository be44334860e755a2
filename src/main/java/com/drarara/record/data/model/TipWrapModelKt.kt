package com.drarara.record.data.model

/**
 * 当前正在处理的条目
 * */
val TipWrapModel.currentItem: TipItemModel
    get() = items[handleIndex]
