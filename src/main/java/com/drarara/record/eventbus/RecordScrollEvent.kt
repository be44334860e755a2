/*
 * Immutable wrapper for one scroll integer; equality and hashing follow only that value.
 */
package com.drarara.record.eventbus

data class RecordScrollEvent(
    val scroll: Int,
)
