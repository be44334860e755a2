/*
 * Builds a clickable, centred horizontal row of a 20 dp icon and a text label. setIconIsLeft moves
 * the icon to the first or last position, and the tint, size, icon and text setters act on the two
 * children.
 */
package com.drarara.record.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.textview.MaterialTextView
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.wrapContent

/**
 * 图标加文字的按钮，图标默认在文字左边
 */
class IconTextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, but created in init by addView, so the setters always find it.
     */
    private val icon by lazy {
        AppCompatImageView(context, null).apply {
            layoutParams = linearLayoutParams(20.dp, 20.dp)
        }
    }

    private val text by lazy {
        MaterialTextView(context).apply {
            // Drops the font's extra top and bottom padding so the text lines up with the icon.
            includeFontPadding = false
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                leftMargin = 4.dp
                rightMargin = 4.dp
            }
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isClickable = true
        addView(icon)
        addView(text)
    }

    fun setIconIsLeft(isLeft: Boolean) {
        removeView(icon)
        // After the removal, childCount counts only the other children, so that index puts the
        // icon last.
        addView(icon, if (isLeft) 0 else childCount)
    }

    fun setTextSize(size: Float) {
        text.textSize = size
    }

    /**
     * Tints the icon and colours the text with the given colour resource.
     */
    fun setTintColor(@ColorRes id: Int) {
        // One colour state list drives both children, so pressed or disabled states change the
        // icon and the text together.
        val color: ColorStateList? = ContextCompat.getColorStateList(context, id)
        ImageViewCompat.setImageTintList(icon, color)
        text.setTextColor(color)
    }

    fun setIcon(@DrawableRes id: Int) {
        icon.setImageResource(id)
    }

    fun setText(@StringRes id: Int) {
        text.setText(id)
    }
}
