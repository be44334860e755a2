/*
 * Returns the view model's bitmapToBase64 result for the given bitmap.
 */
package com.drarara.record.viewmodel

import android.graphics.Bitmap

internal suspend fun RecordViewModel.bitmapTask(faceIdBitmap: Bitmap) = bitmapToBase64(faceIdBitmap)
