/*
 * Gives the app one shared Room database, named drarara, whose three DAOs cover transactions,
 * their files and tips; getInstance builds it on first use under double-checked locking.
 */
package com.drarara.data.database

import android.content.Context
import com.drarara.data.database.dao.TipDao
import com.drarara.data.database.dao.TransactionDao
import com.drarara.data.database.dao.TransactionFileDao
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
    abstract fun transactionFileDao(): TransactionFileDao
    abstract fun tipDao(): TipDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase {
            // The volatile read skips the lock once the database is built, and the second check
            // inside synchronized stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    "drarara"
                )
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build().also {
                        instance = it
                    }
            }
        }

        fun destroyInstance() {
            // Only drops the reference and does not close the database; the next getInstance
            // builds a new one.
            instance = null
        }
    }
}
