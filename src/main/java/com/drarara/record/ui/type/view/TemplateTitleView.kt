/*
 * Lays out a bold title and a smaller grey description side by side, centred vertically.
 * setSubtitle fills both texts, hides the description when it is null or empty, and recolours only
 * the title; setTitleTintColor recolours both.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.wrapContent

/**
 * 话术卡片和弹窗的标题栏：标题加模板说明
 */
class TemplateTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Created on first access from init, so it exists before any setter runs.
     */
    private val subtitle by lazy {
        MaterialTextView(context).apply {
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(context.colorInt(R.color.drarara_black_title))
            layoutParams = linearLayoutParams(wrapContent, wrapContent)
        }
    }

    private val description by lazy {
        MaterialTextView(context).apply {
            textSize = 12f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = linearLayoutParams(wrapContent, wrapContent) { leftMargin = 8.dp }
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(12.dp, 6.dp, 12.dp, 6.dp)
        addView(subtitle)
        addView(description)
    }

    fun setTitleTintColor(@ColorInt color: Int) {
        subtitle.setTextColor(color)
        description.setTextColor(color)
    }

    /**
     * The colour may be given as tintColor, color or subtitleColorInt; without one the colour stays.
     */
    fun setSubtitle(
        text: String,
        templateDesc: String? = null,
        @ColorInt tintColor: Int? = null,
        @ColorInt color: Int? = tintColor,
        @ColorInt subtitleColorInt: Int? = color,
    ) {
        subtitle.text = text
        description.text = templateDesc
        // GONE rather than INVISIBLE, so a missing description takes no room and its 8 dp margin
        // disappears with it.
        description.visibility = if (templateDesc.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The defaults chain tintColor into color into subtitleColorInt, so passing any one of
        // them reaches this line, e.g. tintColor = red colours the title red. A later parameter
        // given explicitly overrides the earlier ones, and the description colour is left as it
        // was.
        subtitleColorInt?.also { subtitle.setTextColor(it) }
    }
}
