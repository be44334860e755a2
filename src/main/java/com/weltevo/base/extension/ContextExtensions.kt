/*
 * Adds Context helpers that resolve colours, drawables, dimensions and styles from resources or
 * theme attributes, and that report free and total bytes of the volume holding recordings. The
 * attribute helpers share one lookup and branch on whether the attribute points at a resource or
 * holds an inline value.
 */
package com.weltevo.base.extension

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.StatFs
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

fun Context.colorInt(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.colorStateListCompat(@ColorRes id: Int): ColorStateList =
    AppCompatResources.getColorStateList(this, id)

/**
 * Throws if the resource yields no drawable instead of returning null.
 */
fun Context.drawableInt(@DrawableRes id: Int): Drawable = AppCompatResources.getDrawable(this, id)!!

/**
 * Resolves with references followed, so resourceId is set when the attribute points at a resource
 * and is 0 for an inline value.
 */
private fun Context.resolveAttr(@AttrRes attr: Int): TypedValue =
    TypedValue().also { theme.resolveAttribute(attr, it, true) }

/** 主题属性对应的颜色 */
fun Context.colorFromAttr(@AttrRes attr: Int): Int =
    resolveAttr(attr).let { if (it.resourceId != 0) colorInt(it.resourceId) else it.data }

/**
 * Same split as colorFromAttr: a referenced resource loads as a state list, and an inline colour
 * is wrapped as a single-colour list.
 */
fun Context.colorStateListFromAttr(@AttrRes attr: Int): ColorStateList =
    resolveAttr(attr).let {
        if (it.resourceId != 0) colorStateListCompat(it.resourceId) else ColorStateList.valueOf(it.data)
    }

/**
 * 0 when the attribute holds an inline value or is missing from the theme.
 */
fun Context.resourceIdFromAttr(@AttrRes attr: Int): Int = resolveAttr(attr).resourceId

/** 主题属性对应的尺寸（px） */
fun Context.dimensionFromAttr(@AttrRes attr: Int): Int =
    TypedValue.complexToDimensionPixelSize(resolveAttr(attr).data, resources.displayMetrics)

/** A context themed with the style that the attribute names, e.g. a widget style for one view. */
fun styleFromAttr(context: Context, @AttrRes attr: Int): Context =
    ContextThemeWrapper(context, context.resourceIdFromAttr(attr))

/** Recordings are written under the app's external files directory, so that volume is measured. */
private fun Context.recordStatFs(): StatFs = StatFs((getExternalFilesDir(null) ?: filesDir).path)

/**
 * Measured on the external files directory, or on internal files when external storage is
 * unavailable.
 */
fun Context.getFreeBytes(): Long = recordStatFs().availableBytes

fun Context.getTotalBytes(): Long = recordStatFs().totalBytes
