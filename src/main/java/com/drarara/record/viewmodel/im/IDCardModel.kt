/*
 * Immutable value holding identity-card fields, each kept as a non-null string.
 */
package com.drarara.record.viewmodel.im

data class IDCardModel(
    val birthday: String,
    val address: String,
    val nation: String,
    val sex: String,
    val name: String,
    val idNumber: String
)
