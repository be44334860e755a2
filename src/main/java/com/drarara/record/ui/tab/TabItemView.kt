/*
 * Draws one tab as a ConstraintLayout with a thin top strip, an icon and a label, all built in
 * code. The children are created lazily and attached in the constructor, and the icon and label
 * are constrained below the strip. Setting tabSelected recolors the strip, the icon tint and the
 * label together. It uses the theme's primary color when selected and fixed colors otherwise.
 */
package com.drarara.record.ui.tab

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

class TabItemView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Property initializers, including these lazy delegates, run before this body, so each addView
     * here builds its child on first access.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setBackgroundResource(R.drawable.drarara_shape_item_tab_item)
        addView(topView)
        addView(icon)
        addView(text)
    }

    private val selectedColor by lazy {
        context.colorFromAttr(R.attr.colorPrimary)
    }

    private val unselectedColor by lazy {
        context.colorInt(R.color.drarara_dark_grey)
    }

    private val unselectedTextColor by lazy {
        Color.parseColor("#FF9C9C9C")
    }

    private val topView by lazy {
        View(context).apply {
            id = R.id.viewTop
            setBackgroundResource(R.drawable.drarara_shape_item_tab_item)
            // A full-width strip 4dp tall, pinned to the top edge; its tint shows whether the tab
            // is selected.
            layoutParams = constraintLayoutParams(matchConstraint, 4.dp) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
            }
        }
    }

    private val icon by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivIcon
            setImageResource(R.drawable.drarara_ic_fragment_record_tab)
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToBottom = R.id.viewTop
                bottomToBottom = parentId
                leftToLeft = parentId
                topMargin = 6.dp
                bottomMargin = 6.dp
                leftMargin = 8.dp
            }
        }
    }

    private val text by lazy {
        MaterialTextView(context).apply {
            textSize = 13f
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToBottom = R.id.viewTop
                bottomToBottom = parentId
                // The label sits to the icon's right, so the icon must keep the id R.id.ivIcon.
                leftToRight = R.id.ivIcon
                rightToRight = parentId
                topMargin = 6.dp
                bottomMargin = 6.dp
                leftMargin = 4.dp
                rightMargin = 8.dp
            }
        }
    }

    /**
     * The initial false does not run this setter, so no tint is applied until the first
     * assignment. Every assignment recolors all three children, even when the value is unchanged.
     */
    var tabSelected = false
        set(value) {
            field = value
            topView.backgroundTintList = ColorStateList.valueOf(stateColor)
            icon.imageTintList = ColorStateList.valueOf(stateColor)
            text.setTextColor(stateTextColor)
        }

    private val stateColor: Int
        get() = if (tabSelected) selectedColor else unselectedColor

    /**
     * This differs from stateColor only when the tab is unselected: the label then uses its own
     * fixed color instead of the resource color.
     */
    private val stateTextColor: Int
        get() = if (tabSelected) selectedColor else unselectedTextColor

    fun setText(text: CharSequence) {
        this.text.text = text
    }

    /**
     * Takes a string resource id rather than literal text.
     */
    fun setText(res: Int) {
        text.setText(res)
    }
}
