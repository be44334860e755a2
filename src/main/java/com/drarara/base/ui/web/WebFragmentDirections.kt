package com.drarara.base.ui.web

import android.os.Bundle

import androidx.navigation.NavDirections

import com.drarara.base.R

/**
 * Not instantiable; actions are built through the companion functions.
 */
class WebFragmentDirections private constructor() {
    data class ActionWebFragmentToTransactionFragment(
        val transactionId: Int
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_webFragment_to_transactionFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Stored under "transactionId", so the destination must read that key as an Int.
            result.putInt("transactionId", this.transactionId)
            return result
        }
    }

    /**
     * Reopens the web screen. Keys and defaults match WebFragmentArgs, so fromBundle can read this
     * Bundle back.
     */
    data class ActionWebFragmentSelf(
        val url: String,
        val title: String = "",
        val transactionNo: String? = "null",
        val transactionMeta: String? = "null"
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_webFragment_self

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("title", this.title)
            result.putString("url", this.url)
            result.putString("transactionNo", this.transactionNo)
            result.putString("transactionMeta", this.transactionMeta)
            return result
        }
    }

    companion object {
        fun actionWebFragmentToTransactionFragment(transactionId: Int): NavDirections =
                ActionWebFragmentToTransactionFragment(transactionId)

        fun actionWebFragmentSelf(
            url: String,
            title: String = "",
            transactionNo: String? = "null",
            transactionMeta: String? = "null"
        ): NavDirections = ActionWebFragmentSelf(url, title, transactionNo, transactionMeta)
    }
}
