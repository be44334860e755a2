/*
 * Pairs an IMErrorType with its message text as one immutable error value.
 */
package com.drarara.record.viewmodel.im

data class IMErrorModel(
    val type: IMErrorType,
    val message: String,
)
