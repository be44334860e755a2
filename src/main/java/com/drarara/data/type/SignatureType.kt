package com.drarara.data.type

/**
 * 签名方式：on the recording device's board, or by the signer scanning a QR code.
 */
enum class SignatureType {
    BOARD,
    QR_CODE
}
