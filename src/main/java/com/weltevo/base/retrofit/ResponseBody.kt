/*
 * Copies a response body into a file as a flow, emitting download progress as a fraction; nothing
 * runs until collected.
 */
package com.weltevo.base.retrofit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

/**
 * 将响应体写入文件并提供下载进度
 */
fun ResponseBody.downloadFileWithProgress(file: File): Flow<Float> =
  flow {
    emit(0F)
    source().inputStream()
      .use { input ->
        FileOutputStream(file).use { output ->
          val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
          var totalBytes = 0L
          var currentBytes = input.read(buffer)
          while (currentBytes >= 0) {
            output.write(buffer, 0, currentBytes)
            totalBytes += currentBytes
            currentBytes = input.read(buffer)

            // E.g. 250 of 1000 bytes emits 0.25; a non-positive length emits only the initial 0.
            if (contentLength() > 0) emit(totalBytes / contentLength().toFloat())
          }
        }
      }
  }
