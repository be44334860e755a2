package com.drarara.record.data.type

import com.google.gson.annotations.SerializedName as UrlCode

/**
 * @property PDF_SIGNATURE 协议签名
 * @property PDF 协议PDF
 * @property AGENT_LICENSE 代理执照
 * @property WEB 网页
 * @property ERROR 错误
 */
enum class UrlType {
    @UrlCode("t001")
    PDF_SIGNATURE,

    @UrlCode("t002")
    PDF,

    @UrlCode("t003")
    AGENT_LICENSE,

    @UrlCode("t004")
    WEB,

    /**
     * Codes jump from t004 to t006; no constant here uses t005.
     */
    @UrlCode("t006")
    WEB_TIPS,

    /**
     * The only constant without a UrlCode.
     */
    ERROR
}
