/*
 * Body for updateTransactionNo, pairing the default insurance number with the new one under
 * matching JSON keys.
 */
package com.drarara.base.data.api.transaction

import com.google.gson.annotations.SerializedName

data class UpdateTransactionNoInfo(
    @SerializedName("defaultInsuranceNo")
    val defaultInsuranceNo: String,
    @SerializedName("newInsuranceNo")
    val newInsuranceNo: String
)
