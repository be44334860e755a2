/*
 * Renders text as a square QR code bitmap 80dp wide with ZXing, using UTF-8, high error correction
 * and a one-module margin. It returns null if encoding fails.
 */
package com.drarara.record.viewmodel

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.weltevo.base.extension.dp
import java.util.HashMap

suspend fun obtainQRCodeBitmap(content:String): Bitmap? {
    // The width is in pixels after dp conversion and serves as both sides of the matrix and the
    // bitmap.
    val width = 80.dp
    val hints = HashMap<EncodeHintType, Any>().apply {
        put(EncodeHintType.CHARACTER_SET, "utf-8")
        put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
        put(EncodeHintType.MARGIN, 1)
    }

    return try {
        val bitMatrix: BitMatrix =
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, width, hints)

        // Pixels are stored row by row: module (x, y) goes to index y * width + x, so x=3, y=2
        // with width 200 gives 403.
        val pixels = IntArray(width * width)
        for (y in 0 until width) {
            for (x in 0 until width) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK
                } else {
                    pixels[y * width + x] = Color.WHITE
                }
            }
        }

        Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, width)
        }
    } catch (e: Exception) {
        println(e.message)
        null
    }
}
