/*
 * Declares the callback that receives a captured screen Bitmap and its size.
 */
package com.drarara.media.screen

import android.graphics.Bitmap

/**
 * 屏幕画面回调（[ScreenCapture.cutScreen]之后的下一帧）
 */
interface ScreenFrameListener {
    fun onFrameDataBack(bitmap: Bitmap?, screenWidth: Int, screenHeight: Int)
}
