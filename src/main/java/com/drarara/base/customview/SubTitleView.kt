/*
 * Lays out a horizontal row with a decorative image on the left and a single-line subtitle text
 * after it, both vertically centered. Both child views are lazy, and init reads them in order
 * while adding them, so the image comes first and the text second. The setSubtitle overloads
 * change only the text, from a char sequence or from a string resource.
 */
package com.drarara.base.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.wrapContent

class SubTitleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attr, defStyleAttr) {

    private val icon: AppCompatImageView by lazy {
        AppCompatImageView(this.context, null).apply {
            setImageResource(R.drawable.drarara_bg_shape_subtitle)
            layoutParams = linearLayoutParams(wrapContent, wrapContent)
        }
    }

    private val title: MaterialTextView by lazy {
        MaterialTextView(this.context).apply {
            textSize = 16f
            setTextColor(context.colorInt(R.color.drarara_black_content))
            maxLines = 1
            // Font padding is dropped so the text box is no taller than its glyphs.
            includeFontPadding = false
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                leftMargin = 8.dp
                rightMargin = 8.dp
            }
        }
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        addView(icon)
        addView(title)
    }

    fun setSubtitle(title: CharSequence) {
        this.title.text = title
    }

    fun setSubtitle(@StringRes text: Int) {
        title.setText(text)
    }

}
