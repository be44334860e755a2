/*
 * Carries the three navigation arguments of the record screen and converts them to and from the
 * two containers Android uses to pass them, a Bundle and a SavedStateHandle. The writers toBundle
 * and toSavedStateHandle store each value under a fixed string key, and the readers fromBundle and
 * fromSavedStateHandle look up the same keys, so a key renamed on one side must be renamed on the
 * other. Each reader throws IllegalArgumentException when a key is absent or holds null, so a
 * successful read always yields all three values.
 */
package com.drarara.record.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.drarara.data.type.LocationType
import java.io.Serializable
import androidx.navigation.NavArgs

/**
 * All three values are non-null, which is why every reader below rejects a missing or null entry
 * instead of substituting a default.
 */
data class RecordFragmentArgs(
    val transactionId: Int,
    val roomId: Int,
    val locationType: LocationType,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("transactionId", transactionId)
        result.putInt("roomId", roomId)
        // The put method is chosen by the declared type LocationType, not by the runtime value:
        // Parcelable is tried first, then Serializable, and a type implementing neither makes the
        // call throw before anything is returned.
        if (Parcelable::class.java.isAssignableFrom(LocationType::class.java)) {
            result.putParcelable("locationType", locationType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LocationType::class.java)) {
            result.putSerializable("locationType", locationType as Serializable)
        } else {
            throw UnsupportedOperationException(LocationType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // SavedStateHandle.set accepts any value, so the ints are stored boxed under the same keys
        // that toBundle uses.
        result.set("transactionId", transactionId)
        result.set("roomId", roomId)
        if (Parcelable::class.java.isAssignableFrom(LocationType::class.java)) {
            result.set("locationType", locationType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LocationType::class.java)) {
            result.set("locationType", locationType as Serializable)
        } else {
            throw UnsupportedOperationException(LocationType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RecordFragmentArgs {
            // The class loader is set before any key is read so that unmarshalling a Parcelable or
            // Serializable LocationType can resolve classes visible to this class.
            bundle.classLoader = RecordFragmentArgs::class.java.classLoader
            val __transactionId : Int
            // getInt returns 0 for a missing key, so presence is checked first; without the check
            // a missing id would silently read as 0.
            if (bundle.containsKey("transactionId")) {
                __transactionId = bundle.getInt("transactionId")
            } else {
                throw IllegalArgumentException("Required argument \"transactionId\" is missing and does not have an android:defaultValue")
            }
            val __roomId : Int
            if (bundle.containsKey("roomId")) {
                __roomId = bundle.getInt("roomId")
            } else {
                throw IllegalArgumentException("Required argument \"roomId\" is missing and does not have an android:defaultValue")
            }
            val __locationType : LocationType?
            if (bundle.containsKey("locationType")) {
                if (Parcelable::class.java.isAssignableFrom(LocationType::class.java) ||
                        Serializable::class.java.isAssignableFrom(LocationType::class.java)) {
                    // bundle.get returns an untyped value; the nullable cast lets a stored null
                    // through to be rejected by the check below, while a value of another type
                    // throws ClassCastException here.
                    __locationType = bundle.get("locationType") as LocationType?
                } else {
                    throw UnsupportedOperationException(LocationType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__locationType == null) {
                    throw IllegalArgumentException("Argument \"locationType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"locationType\" is missing and does not have an android:defaultValue")
            }
            return RecordFragmentArgs(__transactionId, __roomId, __locationType)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RecordFragmentArgs {
            // Declared as Int? because a SavedStateHandle can hold null under a key that is
            // present, and the check below must reject that before the value is smart-cast to Int
            // for the constructor.
            val __transactionId : Int?
            if (savedStateHandle.contains("transactionId")) {
                __transactionId = savedStateHandle["transactionId"]
                if (__transactionId == null) {
                    throw IllegalArgumentException("Argument \"transactionId\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"transactionId\" is missing and does not have an android:defaultValue")
            }
            val __roomId : Int?
            if (savedStateHandle.contains("roomId")) {
                __roomId = savedStateHandle["roomId"]
                if (__roomId == null) {
                    throw IllegalArgumentException("Argument \"roomId\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"roomId\" is missing and does not have an android:defaultValue")
            }
            val __locationType : LocationType?
            if (savedStateHandle.contains("locationType")) {
                if (Parcelable::class.java.isAssignableFrom(LocationType::class.java) ||
                        Serializable::class.java.isAssignableFrom(LocationType::class.java)) {
                    __locationType = savedStateHandle["locationType"]
                } else {
                    throw UnsupportedOperationException(LocationType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__locationType == null) {
                    throw IllegalArgumentException("Argument \"locationType\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"locationType\" is missing and does not have an android:defaultValue")
            }
            // Every path that left a local unset or null has already thrown, so the smart casts to
            // Int and LocationType hold here.
            return RecordFragmentArgs(__transactionId, __roomId, __locationType)
        }
    }
}
