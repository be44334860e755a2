/*
 * Immutable wrapper for one message string; data-class equality compares only that string.
 */
package com.drarara.record.eventbus

data class RecordMessageEvent(
    val message: String,
)
