package com.drarara.base.data.model

import com.drarara.data.model.Transaction
import com.google.gson.annotations.SerializedName as b_2

/**
 * Both uploadedList and finishedList hold Transaction.Uploaded items, so the two lists share one
 * element type.
 */
data class TransactionCategoryList(
    @b_2(value = "insuranceAppSearchesWaiting") val todoList: List<Transaction.Todo>,
    @b_2(value = "insuranceAppSearchesRejected") val rebutList: List<Transaction.Rebut>,
    @b_2(value = "insuranceAppSearchesUploaded") val uploadedList: List<Transaction.Uploaded>,
    @b_2(value = "insuranceAppSearchesTermination") val finishedList: List<Transaction.Uploaded>
)
