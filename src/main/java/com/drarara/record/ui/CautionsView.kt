/*
 * Shows a grey, rounded, scrollable panel that lists caution texts under a bold, centred heading.
 * One vertical container is added to the scroll view once, in init. Each call to setCautionsList
 * rebuilds that container from nothing: the reused heading first, then one CautionsItemView per
 * string.
 */
package com.drarara.record.ui

import android.content.Context
import android.graphics.Outline
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

class CautionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Created lazily, on first access in init.
     */
    private val container by lazy {
        LinearLayout(context).apply {
            setPadding(8.dp, 16.dp, 8.dp, 16.dp)
            orientation = LinearLayout.VERTICAL
            layoutParams = frameLayoutParams(matchParent, matchParent)
        }
    }

    private val title by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            setText(R.string.drarara_fragment_record_switch_cautions)
            setPadding(8.dp, 0, 8.dp, 0)
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                bottomMargin = 8.dp
            }
        }
    }

    init {
        // Stretches the container to at least the viewport height when the list is short.
        isFillViewport = true
        clipToOutline = true
        overScrollMode = View.OVER_SCROLL_NEVER
        // Clips the scroll view to rounded corners
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The clip uses the view's current width and height, with an 8dp corner radius.
                outline.setRoundRect(0, 0, view.width, view.height, 8.dp.toFloat())
            }
        }
        setBackgroundColor(context.colorInt(R.color.drarara_light_grey))
        addView(container)
    }

    fun setCautionsList(cautionsList: List<String>) {
        // Clearing must come first: title is a single reused view, and adding it while it still
        // has a parent throws IllegalStateException.
        container.removeAllViews()
        container.addView(title)
        // An empty list leaves only the heading shown.
        cautionsList.forEach {
            container.addView(CautionsItemView(context).apply { text = it })
        }
    }
}
