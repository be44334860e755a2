/*
 * Navigation and completion actions that a RecordModel can carry.
 */
package com.drarara.record.data.model

enum class RecordAction {

    EXIT, PREVIOUS,

    /**
     * 录制完成，询问是否结束存证
     */
    FINISHING,

    /**
     * 最终录制完成，处理好了所有的结果
     */
    FINISHED,
}
