/*
 * Builds the navigation requests that leave the transaction screen. Each nested data class pairs
 * one action id with the single argument its destination needs. getArguments packs that argument
 * into a new Bundle on each call. The companion functions build these classes and return them
 * typed as NavDirections.
 */
package com.drarara.base.ui.transaction

import android.os.Bundle

import androidx.navigation.NavDirections

import com.drarara.base.R

class TransactionFragmentDirections private constructor() {
  data class ActionTransactionFragmentToPromptFragment(
    val transactionId: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_transactionFragment_to_promptFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The Bundle key must match the argument name declared for the destination, and the int is
        // stored unchanged, zero or negative included.
        result.putInt("transactionId", this.transactionId)
        return result
      }
  }

  data class ActionTransactionFragmentToVideoPlayFragment(
    val videoPath: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_transactionFragment_to_videoPlayFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("videoPath", this.videoPath)
        return result
      }
  }

  companion object {
    fun actionTransactionFragmentToPromptFragment(transactionId: Int): NavDirections =
        ActionTransactionFragmentToPromptFragment(transactionId)

    fun actionTransactionFragmentToVideoPlayFragment(videoPath: String): NavDirections =
        ActionTransactionFragmentToVideoPlayFragment(videoPath)
  }
}
