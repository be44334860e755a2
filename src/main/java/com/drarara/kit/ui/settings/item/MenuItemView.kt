/*
 * Builds a settings menu row: a clickable, horizontal LinearLayout with vertically centered
 * content and a row background. Its four children (left icon, title, right text, right icon) are
 * created lazily with sizes, margins and text styling, but the constructor never adds them.
 * Whoever binds the row decides which of them are attached and in what order.
 */
package com.drarara.kit.ui.settings.item

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.wrapContent

class MenuItemView : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        isClickable = true
        gravity = Gravity.CENTER_VERTICAL
        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(R.drawable.app_recycle_item_settings_menu_background)
    }

    /**
     * Built on first access and then reused, so repeated add and remove calls on a recycled row
     * always deal with this one instance. It is a 16dp square with a 16dp left margin.
     */
    val ivLeftIcon: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            layoutParams = linearLayoutParams(16.dp, 16.dp) {
                leftMargin = 16.dp
            }
        }
    }

    /**
     * Weight 1 lets the title take the spare width, which pushes any right text and right icon to
     * the row's end.
     */
    val tvTitle: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            setTextColor(context.colorInt(R.color.drarara_black_title))
            textSize = 16f
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                weight = 1f
                leftMargin = 16.dp
            }
        }
    }

    val ivRightIcon: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            layoutParams = linearLayoutParams(16.dp, 16.dp) {
                rightMargin = 16.dp
            }
        }
    }

    val tvRightText: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            textSize = 16f
            setTextColor(Color.parseColor("#7C7C7C"))
            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                rightMargin = 16.dp
            }
        }
    }
}
