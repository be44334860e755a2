/*
 * Builds a settings row in code: an icon and a title on the left and a switch on the right, each
 * centered vertically. The children are created lazily, but init adds all three, so they exist
 * once construction ends. Callers fill the row through setContent and use the public switchButton
 * to read or observe its state.
 */
package com.drarara.kit.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.getDp
import com.weltevo.base.extension.getDpFloat
import com.weltevo.base.extension.getParentId
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.resourceIdFromAttr
import com.kyleduo.switchbutton.SwitchButton

class WiFiItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val ivIcon: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            // Being anchored to the parent's top and bottom centers the icon vertically within the
            // row's height.
            layoutParams = constraintLayoutParams(getWrapContent(),getWrapContent()) {
                topToTop = getParentId()
                bottomToBottom = getParentId()
                leftToLeft = getParentId()
                leftMargin = getDp(16)
            }
        }
    }

    private val tvTitle: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            setTextColor(context.colorInt(R.color.drarara_black_title))
            textSize = 16f
            layoutParams = constraintLayoutParams(getWrapContent(),getWrapContent()) {
                topToTop = getParentId()
                bottomToBottom = getParentId()
                leftToLeft = getParentId()
                // The title is placed from the parent edge, not chained to the icon, so the icon
                // must fit inside this offset.
                leftMargin = getDp(40)
            }
        }
    }

    /**
     * This is public so callers can attach listeners or set the checked state, since the row
     * itself never reads it.
     */
    val switchButton: SwitchButton by lazy {
        SwitchButton(context).apply {
            setThumbSize(getDp(14), getDp(14))
            setThumbMargin(getDpFloat(1), getDpFloat(1), getDpFloat(1), getDpFloat(1))
            setThumbColorRes(R.color.drarara_white)
            setFadeBack(false)
            setThumbRangeRatio(2.5f)
            layoutParams = constraintLayoutParams(getDp(36),getWrapContent()) {
                topToTop = getParentId()
                bottomToBottom = getParentId()
                rightToRight = getParentId()
                rightMargin = getDp(16)
            }
        }
    }

    init {
        isClickable = true
        // This makes the whole row respond to touch with the theme's selectable background.
        setBackgroundResource(context.resourceIdFromAttr(android.R.attr.selectableItemBackground))
        addView(ivIcon)
        addView(tvTitle)
        addView(switchButton)
    }

    /**
     * Until this is called, the icon and the title stay empty. Both arguments are resource ids.
     */
    fun setContent(@DrawableRes iconRes: Int, @StringRes titleRes: Int) {
        ivIcon.setImageResource(iconRes)
        tvTitle.setText(titleRes)
    }
}
