package com.drarara.data.database

import android.content.Context
import com.drarara.data.database.dao.TipDao
import com.drarara.data.database.dao.TransactionDao
import com.drarara.data.database.dao.TransactionFileDao
import z1.t_2

abstract class AppDatabase : t_2() {
    abstract fun transactionDao(): TransactionDao
    abstract fun transactionFileDao(): TransactionFileDao
    abstract fun tipDao(): TipDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: t_2.a_2(
                    context,
                    AppDatabase::class.java,
                    "drarara"
                ).apply {
                    f = false
                    g = true
                }
                    .a().also {
                        instance = it
                    }
            }
        }

        fun destroyInstance() {
            instance = null
        }
    }
}
