/*
 * Defines the three check states a check can be in.
 */
package com.drarara.record.data.model

/**
 * 校验状态枚举
 */
enum class CheckState {
    WAIT,

    HANDLING,

    CHECKED
}
