package com.drarara.record.data.model

/**
 * Carried in RecordModel.state, which stays null when no state is set.
 */
enum class RecordState {

    /**
     * 数据等待状态
     */
    WAIT,
    RECORD,
    RECORD_FINISHED,
    AUDIT,

    /**
     * 准备重新录制当前 id 的视频
     */
    RERECORD,
}
