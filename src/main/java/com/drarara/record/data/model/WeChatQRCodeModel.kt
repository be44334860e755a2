package com.drarara.record.data.model

import android.graphics.Bitmap

/**
 * 微信录音二维码
 * @param qrCode 二维码的bitmap
 * */
data class WeChatQRCodeModel(
        val qrCode: Bitmap
)
