/*
 * Groups a tip's items with a cursor (handleIndex) and a face-check failure counter. Both reset
 * variants set these to zero and call the same-named reset on every item.
 */
package com.drarara.record.data.model

import com.drarara.data.model.TemplateSecondTipModel
import com.drarara.data.type.LocationType

/**
 * 列表处理条目的包装模型
 * 包含的参数
 * 1 items 列表集合
 * 2 handleIndex 当前正在处理中的元素
 * 3 locationType 条目的类型
 * 4 faceRecognizeErrorCount 条目的人脸校验失败次数统计
 * */
data class TipWrapModel(
    val items: ArrayList<TipItemModel>,
    val tip: TemplateSecondTipModel,
    val locationType: LocationType,
    var handleIndex: Int = 0,
    var faceRecognizeErrorCount: Int = 0
) {
    fun increaseFaceErrorCount() {
        faceRecognizeErrorCount++
    }

    fun reset() {
        handleIndex = 0
        faceRecognizeErrorCount = 0
        items.forEach {
            it.reset()
        }
    }

    fun resetWithRetryTime() {
        handleIndex = 0
        faceRecognizeErrorCount = 0
        items.forEach {
            it.resetWithRetryTime()
        }
    }
}
