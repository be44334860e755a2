package com.drarara.base.ui.web

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

/**
 * Only url is required. An absent transactionNo or transactionMeta defaults to the text "null",
 * not a Kotlin null.
 */
data class WebFragmentArgs(
    val url: String,
    val title: String = "",
    val transactionNo: String? = "null",
    val transactionMeta: String? = "null"
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // Keys must match the ones read in fromSavedStateHandle and fromBundle.
        val result = SavedStateHandle()
        result.set("title", this.title)
        result.set("url", this.url)
        result.set("transactionNo", this.transactionNo)
        result.set("transactionMeta", this.transactionMeta)
        return result
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        result.putString("url", this.url)
        result.putString("transactionNo", this.transactionNo)
        result.putString("transactionMeta", this.transactionMeta)
        return result
    }

    companion object {
        @kotlin.jvm.JvmStatic
        fun fromBundle(bundle: Bundle): WebFragmentArgs {
            bundle.classLoader = WebFragmentArgs::class.java.classLoader
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                __title = ""
            }
            // url has no default, so a missing key or a null value throws
            // IllegalArgumentException.
            val __url : String?
            if (bundle.containsKey("url")) {
                __url = bundle.getString("url")
                if (__url == null) {
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            // Unlike title and url, a present key may hold a real null, which is passed through;
            // only an absent key gives "null".
            var __transactionNo : String? = "null"
            if (bundle.containsKey("transactionNo")) {
                __transactionNo = bundle.getString("transactionNo")
            }
            var __transactionMeta : String? = "null"
            if (bundle.containsKey("transactionMeta")) {
                __transactionMeta = bundle.getString("transactionMeta")
            }
            return WebFragmentArgs(__url, __title, __transactionNo, __transactionMeta)
        }

        @kotlin.jvm.JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WebFragmentArgs {
            val __title : String?
            __title = if (savedStateHandle.contains("title")) {
                savedStateHandle.get<String?>("title")
                ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
            } else {
                ""
            }
            val __url : String?
            __url = if (savedStateHandle.contains("url")) {
                savedStateHandle.get<String?>("url")
                ?: throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value")
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            val __transactionNo : String?
            __transactionNo = if (savedStateHandle.contains("transactionNo")) {
                savedStateHandle.get<String?>("transactionNo")
            } else {
                "null"
            }
            val __transactionMeta : String?
            __transactionMeta = if (savedStateHandle.contains("transactionMeta")) {
                savedStateHandle.get<String?>("transactionMeta")
            } else {
                "null"
            }
            return WebFragmentArgs(__url, __title, __transactionNo, __transactionMeta)
        }
    }
}
