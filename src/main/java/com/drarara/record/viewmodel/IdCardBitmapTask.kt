/*
 * Turns an ID-card camera snapshot into Base64 text using bitmapToBase64.
 */
package com.drarara.record.viewmodel

import android.graphics.Bitmap

suspend fun RecordViewModel.idCardBitmapTask(
    cameraSnapshot: Bitmap
): String {
    return bitmapToBase64(cameraSnapshot)
}
