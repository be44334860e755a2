/*
 * Groups transactions by status for Gson deserialization, reading each list from the JSON key
 * named in its SerializedName annotation.
 */
package com.drarara.base.data.model

import com.drarara.data.model.Transaction
import com.google.gson.annotations.SerializedName

data class TransactionCategoryList(
    @SerializedName(value = "insuranceAppSearchesWaiting") val todoList: List<Transaction.Todo>,
    @SerializedName(value = "insuranceAppSearchesRejected") val rebutList: List<Transaction.Rebut>,
    @SerializedName(value = "insuranceAppSearchesUploaded") val uploadedList: List<Transaction.Uploaded>,
    @SerializedName(value = "insuranceAppSearchesTermination") val finishedList: List<Transaction.Uploaded>
)
