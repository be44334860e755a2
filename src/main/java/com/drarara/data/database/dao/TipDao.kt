/*
 * Room data access for tips and their second tips, all tied to a transaction by transactionId. The
 * insert methods abort on a key conflict. The abstract queries and deletes are building blocks for
 * deleteTipAndSecondTipByTransactionId, which reads each tip with its second tips and then deletes
 * both inside one database transaction.
 */
package com.drarara.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.drarara.data.database.entity.SecondTipEntity
import com.drarara.data.database.entity.TipAndSecondTip
import com.drarara.data.database.entity.TipEntity

@Dao
abstract class TipDao {
 /**
  * ABORT makes a conflicting row throw a constraint error instead of overwriting it.
  */
 @Insert(onConflict = OnConflictStrategy.ABORT)
 abstract suspend fun insertTips(tips: List<TipEntity>)

 @Insert(onConflict = OnConflictStrategy.ABORT)
 abstract suspend fun insertTip(tip: TipEntity)

 @Insert(onConflict = OnConflictStrategy.ABORT)
 abstract suspend fun insertSecondTips(secondTips: List<SecondTipEntity>)

 @Insert(onConflict = OnConflictStrategy.ABORT)
 abstract suspend fun insertSecondTip(secondTip: SecondTipEntity)

 @Transaction
 @Query("select * from tips where transactionId = :transactionId")
 abstract suspend fun queryTipAndSecondTips(transactionId: Int): List<TipAndSecondTip>

 @Query("select * from tips where transactionId = :transactionId")
 abstract fun queryTips(transactionId: Int): List<TipEntity>

 @Query("select * from tips where id = :id")
 abstract fun queryTip(id: Int): TipEntity

 @Delete
 abstract suspend fun deleteTips(tips: List<TipEntity>)

 @Delete
 abstract suspend fun deleteTip(tip: TipEntity)

 @Delete
 abstract suspend fun deleteSecondTips(tips: List<SecondTipEntity>)

 // Deletes each tip of the transaction together with its second tips
 @Transaction
 open suspend fun deleteTipAndSecondTipByTransactionId(transactionId: Int) {
  queryTipAndSecondTips(transactionId).forEach {
   // Second tips go before their tip, so no step leaves them pointing at a deleted tip. A failure
   // rolls back the whole loop.
   deleteSecondTips(it.secondTips)
   deleteTip(it.tip)
  }
 }
}
