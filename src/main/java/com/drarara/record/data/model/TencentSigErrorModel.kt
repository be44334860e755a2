/*
 * Carries a single non-null error message string, with no code.
 */
package com.drarara.record.data.model

data class TencentSigErrorModel(
    val message: String
)
