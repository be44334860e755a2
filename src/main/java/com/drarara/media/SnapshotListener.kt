/*
 * Declared as a fun interface, so Kotlin callers can pass the snapshot callback as a lambda.
 */
package com.drarara.media

import android.graphics.Bitmap

/**
 * 快照结果回调，bitmap为null代表未取到画面
 */
fun interface SnapshotListener {
    fun onSnapshotComplete(bitmap: Bitmap?)
}
