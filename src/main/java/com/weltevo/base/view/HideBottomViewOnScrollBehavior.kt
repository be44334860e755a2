package com.weltevo.base.view

import android.view.View
import android.view.ViewGroup

/**
 * Slides a bottom view (the FAB) out while the app bar's offset falls (content scrolled up) and
 * back in while it rises. Fed from AppBarLayout.OnOffsetChangedListener.
 */
class HideBottomViewOnScrollBehavior(private val view: View) {
    private var lastOffset = 0
    private var isHidden = false

    fun onVerticalScroll(verticalOffset: Int) {
        if (verticalOffset < lastOffset && !isHidden) {
            isHidden = true
            val bottomMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            view.animate().translationY((view.height + bottomMargin).toFloat())
        } else if (verticalOffset > lastOffset && isHidden) {
            isHidden = false
            view.animate().translationY(0f)
        }
        lastOffset = verticalOffset
    }
}
