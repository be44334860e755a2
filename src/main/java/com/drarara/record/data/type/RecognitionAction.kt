/*
 * Lists whether a recognition starts or stops.
 */
package com.drarara.record.data.type

/**
 * 识别动作：开始或终止
 */
enum class RecognitionAction {
    START,
    STOP
}
