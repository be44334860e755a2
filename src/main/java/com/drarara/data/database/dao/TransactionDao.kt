/*
 * Room access to the transactions table and its linked files. Most list queries take the device or
 * user value as assetNo and drop rows with a negative status. They then split the rows by
 * uploadState: 0, 1, -1, or anything except 1. Each list comes either as a full list or as a
 * PagingSource for paged display. Inserts replace existing rows, and upload state changes always
 * also write an upload time.
 */
package com.drarara.data.database.dao

import androidx.lifecycle.LiveData
import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.drarara.data.database.entity.TransactionAndFileEntity
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.type.UploadState

@Dao
interface TransactionDao {
    /**
     * REPLACE deletes any row with the same primary key and inserts the new one, so the old row's
     * fields are all overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransactions(transaction: List<TransactionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(transaction: TransactionEntity)

    /**
     * State and time are written in one statement, so they never drift apart.
     */
    @Query("UPDATE Transactions SET uploadState = :uploadState, uploadTime = :uploadTime WHERE id = :transactionId")
    suspend fun updateTransactionUploadStateById(
        transactionId: Int,
        uploadState: UploadState,
        uploadTime: Long,
    )

    // Uses the current time as the upload time
    suspend fun updateTransactionUploadStateById(
        transactionId: Int,
        uploadState: UploadState,
    ) {
        updateTransactionUploadStateById(transactionId, uploadState, System.currentTimeMillis())
    }

    /**
     * The LiveData re-queries and emits again whenever the observed tables change.
     */
    @Transaction
    @Query("SELECT * FROM Transactions WHERE id = :id")
    fun observeTransactionById(id: Int): LiveData<TransactionAndFileEntity>

    @Query("SELECT * FROM transactions WHERE id = :id")
    suspend fun queryTransactionById(id: Int): TransactionEntity?

    /**
     * Both the user and the transaction number must match; null when no row does.
     */
    @Query("SELECT * FROM transactions WHERE transactionNo = :transactionNo and assetNo=:userId")
    suspend fun queryByTransactionNo(userId: String, transactionNo: String): TransactionEntity?

    @Transaction
    @Query(
        """
        SELECT * FROM transactions WHERE id = :id
    """
    )
    suspend fun queryTransactionAndFileById(id: Int): TransactionAndFileEntity?

    @Query("SELECT * FROM transactions WHERE status > -1 and assetNo=:deviceNo ORDER BY CASE status WHEN 1 THEN 0 WHEN 0 THEN 1 ELSE 2 END,cusStartTime ASC")
    fun queryRecordedList(deviceNo: String): PagingSource<Int, TransactionAndFileEntity>

    /**
     * Takes rows with uploadState 0, oldest cusStartTime first.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status > -1 and uploadState=0 and assetNo=:deviceNo ORDER BY cusStartTime")
    suspend fun queryToDoList(deviceNo: String): List<TransactionEntity>

    /**
     * This is not suspend, so it blocks the calling thread until the whole list is read.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status > -1 and uploadState=1 and assetNo=:deviceNo ORDER BY cusStartTime")
    fun queryUploadedList(deviceNo: String): List<TransactionEntity>

    /**
     * Paged list of rows with uploadState -1, oldest first.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status > -1 and uploadState=-1 and assetNo=:deviceNo ORDER BY cusStartTime")
    fun queryRebutListByTime(deviceNo: String): PagingSource<Int, TransactionEntity>

    /**
     * This is stricter than the -1 lists: status must be exactly 0, not just above -1.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status=0 and uploadState=-1 and assetNo=:deviceNo ORDER BY cusStartTime ASC")
    fun queryNotUploadByTime(deviceNo: String): PagingSource<Int, TransactionAndFileEntity>

    /**
     * Same filter and order as queryRebutListByTime, but loaded at once.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status > -1 and uploadState=-1 and assetNo=:deviceNo ORDER BY cusStartTime ASC")
    fun queryRebutList(deviceNo: String): List<TransactionEntity>

    /**
     * Newest cusStartTime comes first, the reverse of the other lists.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status > -1 and uploadState=1 and assetNo=:deviceNo ORDER BY cusStartTime DESC")
    fun queryUploadedListByTime(deviceNo: String): PagingSource<Int, TransactionEntity>

    /**
     * Because it uses `!=1`, the list takes uploadState 0, -1 and any other value except 1.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status > -1 and uploadState!=1 and assetNo=:deviceNo ORDER BY cusStartTime DESC")
    fun queryNotUploadList(deviceNo: String): List<TransactionAndFileEntity>

    /**
     * The CASE ranks status 1 first, then 0, then the rest, with ties broken by cusStartTime. For
     * example, status 2 at t=1, 0 at t=5 and 1 at t=9 come out as 1, 0, 2.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE status > -1 and assetNo=:deviceNo ORDER BY CASE status WHEN 1 THEN 0 WHEN 0 THEN 1 ELSE 2 END,cusStartTime ASC")
    fun queryNotRecordList(deviceNo: String): PagingSource<Int, TransactionAndFileEntity>

    /**
     * A missing id deletes nothing and raises no error.
     */
    @Transaction
    @Query("DELETE FROM transactions WHERE id=:id")
    suspend fun deleteTransactionById(id: Int)

    /**
     * Rows are matched by primary key only; their other fields are ignored.
     */
    @Delete
    suspend fun deleteTransactions(transactions: List<TransactionEntity>)

    /**
     * Both must match, so a row with this id but another type stays.
     */
    @Transaction
    @Query("DELETE FROM transactions WHERE transactionType=:type and id=:id")
    suspend fun deleteTransactionByType(type: String,id:Int)


}
