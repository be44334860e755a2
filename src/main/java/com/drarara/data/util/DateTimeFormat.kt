/*
 * Formats a Date with one of three fixed patterns, using the device's default locale and time
 * zone. A new formatter is built on each call.
 */
package com.drarara.data.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式
 */
enum class DateTimeFormat(val pattern: String) {
    FORMAT_YMDHM("yyyy-MM-dd HH:mm"),
    FORMAT_MS("mm:ss"),
    FORMAT_S("ss")
}

fun Date.getTimeFormat(format: DateTimeFormat): String =
    SimpleDateFormat(format.pattern, Locale.getDefault()).format(this)
