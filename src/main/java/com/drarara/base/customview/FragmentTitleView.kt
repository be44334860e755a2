/*
 * Builds a white app bar holding one fixed-height toolbar with a navigation icon and a one-line
 * title centered in it. Adding the toolbar in init reads the lazy toolbar, whose builder in turn
 * reads the lazy title and adds it, so both views exist once construction ends. Either
 * setCenterTitle overload then writes text into that centered view.
 */
package com.drarara.base.customview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.StringRes
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.appBarLayoutParams
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.dimensionFromAttr
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.toolbarParams
import com.weltevo.base.extension.wrapContent

class FragmentTitleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBarLayout(context, attr, defStyleAttr) {

    /**
     * Long titles stay on one line and are cut with an ellipsis at the end.
     */
    val centerTitle: MaterialTextView by lazy {
        MaterialTextView(this.context).apply {
            textSize = 18f
            setTextColor(context.colorInt(R.color.drarara_black_title))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = toolbarParams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER
            }
        }
    }

    val toolbar: MaterialToolbar by lazy {
        MaterialToolbar(this.context, null).apply {
            this.id = R.id.toolbar
            // Emptied so the toolbar's built-in title does not show beside the centered one.
            title = ""
            setNavigationIcon(R.drawable.drarara_ic_navigate_before)
            layoutParams = appBarLayoutParams(matchParent, context.dimensionFromAttr(R.attr.actionBarSize)) {
                // Zero clears all scroll flags, so the toolbar stays put when content scrolls.
                scrollFlags = 0
            }
            addView(centerTitle)
        }
    }

    init {
        fitsSystemWindows = true
        layoutParams = coordinatorLayoutParams(matchParent, wrapContent)
        setBackgroundResource(R.color.drarara_white)
        addView(toolbar)
    }

    fun setCenterTitle(title: String) {
        centerTitle.text = title
    }
    fun setCenterTitle(@StringRes title: Int) {
        centerTitle.setText(title)
    }
}
