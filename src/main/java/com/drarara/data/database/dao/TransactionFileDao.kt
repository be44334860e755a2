/*
 * Room access to per-transaction file rows. It finds a file by its transaction, updates single
 * fields (video size, upload progress, upload id) by the file's string id, and deletes files by
 * transaction.
 */
package com.drarara.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drarara.data.database.entity.TransactionFileEntity

@Dao
interface TransactionFileDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTransactionFile(transactionFile: TransactionFileEntity)

    @Delete
    suspend fun deleteTransactionFile(transactionFile: TransactionFileEntity)

    /**
     * Returns null when there is no file. If several files match, only one is returned.
     */
    @Query("SELECT * FROM TransactionFiles WHERE transactionId = :transactionId")
    fun queryTransactionFileByTransactionId(transactionId: Int): TransactionFileEntity?

    @Query("UPDATE TransactionFiles SET videoSize = :size WHERE id= :id")
    suspend fun updateVideoSizeById(id: String, size: Long)

    /**
     * Changes only the progress column and leaves the rest of the row as it is.
     */
    @Query("UPDATE TransactionFiles SET uploadedProgress = :progress WHERE id= :id")
    suspend fun updateUploadedProgressById(id: String, progress: Float)

    @Query("UPDATE TransactionFiles SET uploadId = :uploadId WHERE id= :id")
    suspend fun updateUploadIdById(id: String, uploadId: String)

    /**
     * This is not suspend and blocks the caller. Deleting an id with no files removes nothing.
     */
    @Query("delete  FROM TransactionFiles WHERE transactionId= :transactionId ")
    fun deleteTransactionFilesByTransactionId(transactionId: Int)

    /**
     * Runs the same SQL as the method above, with the id passed as a Long.
     */
    @Query("delete  FROM TransactionFiles WHERE transactionId= :transactionId ")
    fun deleteTransactionVideoByTransactionId(transactionId: Long)
}
