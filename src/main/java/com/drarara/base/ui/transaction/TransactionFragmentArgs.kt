/*
 * Carries the single required integer argument of the transaction screen. It converts that
 * argument to and from a Bundle or a SavedStateHandle under the key "transactionId", which must be
 * the same on both sides.
 */
package com.drarara.base.ui.transaction

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TransactionFragmentArgs(
    val transactionId: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("transactionId", this.transactionId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("transactionId", this.transactionId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TransactionFragmentArgs {
            bundle.setClassLoader(TransactionFragmentArgs::class.java.classLoader)
            val __transactionId : Int
            // The key check is needed because Bundle.getInt returns 0 for a missing key, which
            // would otherwise pass silently as transaction 0.
            if (bundle.containsKey("transactionId")) {
                __transactionId = bundle.getInt("transactionId")
            } else {
                throw IllegalArgumentException("Required argument \"transactionId\" is missing and does not have an android:defaultValue")
            }
            return TransactionFragmentArgs(__transactionId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TransactionFragmentArgs {
            val __transactionId : Int?
            if (savedStateHandle.contains("transactionId")) {
                // The handle holds untyped values, so the read is nullable; a key that is present
                // with a null value is rejected separately from a missing key.
                __transactionId = savedStateHandle["transactionId"]
                if (__transactionId == null) {
                    throw IllegalArgumentException("Argument \"transactionId\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"transactionId\" is missing and does not have an android:defaultValue")
            }
            return TransactionFragmentArgs(__transactionId)
        }
    }
}
