/*
 * A fun interface, so Kotlin callers can pass a lambda directly.
 */
package com.weltevo.base.retrofit.common

/**
 * 下载进度，progress 为 0..1
 */
fun interface DownloadProgressListener {
    fun onProgress(progress: Float)
}
