package com.weltevo.base.extension

import android.text.Html
import android.text.Spanned
import android.text.style.URLSpan
import java.security.MessageDigest

/** 摘要，如 encrypt("MD5")，十六进制 */
fun String.encrypt(algorithm: String): String =
    MessageDigest.getInstance(algorithm).digest(toByteArray()).toHex()

/** Replaces every punctuation mark and symbol (Chinese or ASCII) with [replacement]. */
fun String.replaceAllSymbol(replacement: String): String =
    replace(Regex("[\\p{P}\\p{S}]"), replacement)

/**
 * The link targets of the HTML [content], in document order, exactly as the URLSpans that
 * Html.fromHtml gives the text view, so a clicked URL can be found in this list.
 */
fun tipUrls(content: String): List<String> {
    val spanned: Spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
    return spanned.getSpans(0, spanned.length, URLSpan::class.java).map { it.url }
}
