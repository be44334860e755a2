/*
 * Holds one required Int navigation argument, transactionId, and converts it to and from a Bundle
 * or a SavedStateHandle under the key "transactionId".
 */
package com.drarara.base.ui.prompt

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PromptFragmentArgs(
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
    fun fromBundle(bundle: Bundle): PromptFragmentArgs {
      bundle.classLoader = PromptFragmentArgs::class.java.classLoader
      val __transactionId : Int
      // The key is checked first because getInt returns 0 for a missing key, which could not be
      // told apart from a real id of 0.
      if (bundle.containsKey("transactionId")) {
        __transactionId = bundle.getInt("transactionId")
      } else {
        throw IllegalArgumentException("Required argument \"transactionId\" is missing and does not have an android:defaultValue")
      }
      return PromptFragmentArgs(__transactionId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PromptFragmentArgs {
      val __transactionId : Int?
      if (savedStateHandle.contains("transactionId")) {
        // The handle can store an explicit null under the key, so presence and non-null are
        // checked separately. Both failures throw IllegalArgumentException.
        __transactionId = savedStateHandle["transactionId"]
        if (__transactionId == null) {
          throw IllegalArgumentException("Argument \"transactionId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"transactionId\" is missing and does not have an android:defaultValue")
      }
      return PromptFragmentArgs(__transactionId)
    }
  }
}
