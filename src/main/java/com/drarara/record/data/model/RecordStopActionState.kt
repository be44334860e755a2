/*
 * Mode held in RecordModel.recordStopActionState: normal interception or warning.
 */
package com.drarara.record.data.model

enum class RecordStopActionState {

    /**
     * 正常状态，拦截存证
     */
    NORMAL,

    /**
     * 告警状态
     */
    INTERRUPT,
}
