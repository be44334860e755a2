/*
 * Carries the single required isRebut flag into TabFragment. It converts the flag to and from a
 * Bundle or a SavedStateHandle under the key "isRebut". Both from-methods throw
 * IllegalArgumentException when the key is absent, because there is no default. Example:
 * TabFragmentArgs(true).toBundle() passed to fromBundle yields an equal TabFragmentArgs(true).
 */
package com.drarara.base.ui.tab

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TabFragmentArgs(
    val isRebut: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isRebut", this.isRebut)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("isRebut", this.isRebut)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TabFragmentArgs {
            bundle.classLoader = TabFragmentArgs::class.java.classLoader
            val __isRebut : Boolean
            // The key check is required because getBoolean returns false for a missing key, which
            // could not be told apart from a real false.
            if (bundle.containsKey("isRebut")) {
                __isRebut = bundle.getBoolean("isRebut")
            } else {
                throw IllegalArgumentException("Required argument \"isRebut\" is missing and does not have an android:defaultValue")
            }
            return TabFragmentArgs(__isRebut)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TabFragmentArgs {
            val __isRebut : Boolean?
            if (savedStateHandle.contains("isRebut")) {
                __isRebut = savedStateHandle["isRebut"]
                // A SavedStateHandle can map the key to null. That is rejected because the
                // constructor needs a non-null Boolean.
                if (__isRebut == null) {
                    throw IllegalArgumentException("Argument \"isRebut\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isRebut\" is missing and does not have an android:defaultValue")
            }
            return TabFragmentArgs(__isRebut)
        }
    }
}
