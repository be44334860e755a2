/*
 * Carries a single non-null result string for a signature operation.
 */
package com.drarara.record.data.model

data class SignatureResultModel(
    val result: String
)
