/*
 * Holds the one required navigation argument, the video path string, and converts it to and from a
 * Bundle and a SavedStateHandle under the key "videoPath". Both readers throw
 * IllegalArgumentException when the key is absent or holds null, so every instance holds a
 * non-null path.
 */
package com.drarara.base.ui.play

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class VideoPlayFragmentArgs(
  val videoPath: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("videoPath", this.videoPath)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("videoPath", this.videoPath)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): VideoPlayFragmentArgs {
      // Makes the bundle read its contents with this class's class loader.
      bundle.setClassLoader(VideoPlayFragmentArgs::class.java.classLoader)
      val __videoPath : String?
      if (bundle.containsKey("videoPath")) {
        __videoPath = bundle.getString("videoPath")
        if (__videoPath == null) {
          throw IllegalArgumentException("Argument \"videoPath\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"videoPath\" is missing and does not have an android:defaultValue")
      }
      return VideoPlayFragmentArgs(__videoPath)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): VideoPlayFragmentArgs {
      val __videoPath : String?
      if (savedStateHandle.contains("videoPath")) {
        __videoPath = savedStateHandle["videoPath"]
        if (__videoPath == null) {
          throw IllegalArgumentException("Argument \"videoPath\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"videoPath\" is missing and does not have an android:defaultValue")
      }
      return VideoPlayFragmentArgs(__videoPath)
    }
  }
}
