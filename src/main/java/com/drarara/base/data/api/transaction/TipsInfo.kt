/*
 * Gson request body for the tips call; data is sent as transactionData.
 */
package com.drarara.base.data.api.transaction

import com.google.gson.annotations.SerializedName

data class TipsInfo(
    @SerializedName("transactionData") val data: String
)
