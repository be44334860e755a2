package com.weltevo.base.extension

import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * dp 转 px。Callers use three forms (`16.dp`, `getDp(16)`, `16.getDp()`), so each has its own
 * declaration; Java calls `NumberExtensionsKt.getDp(int)`.
 */
val Int.dp: Int
    get() = toFloat().dpToPx().roundToInt()

@JvmName("dpOf")
fun getDp(value: Int): Int = value.dp

fun Number.getDp(): Int = toFloat().dpToPx().roundToInt()

val Int.dpFloat: Float
    get() = toFloat().dpToPx()

@JvmName("dpFloatOf")
fun getDpFloat(value: Int): Float = value.dpFloat

private fun Float.dpToPx(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
