/*
 * Provides a pull-to-refresh container that owns a single full-size RecyclerView, gives both the
 * grey background and tints the refresh indicator with the theme's primary color.
 */
package com.drarara.base.ui.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.drarara.base.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.viewGroupParams
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    /**
     * Though declared lazy, it is created during construction because init adds it as the
     * container's child.
     */
    val recyclerView: RecyclerView by lazy {
        RecyclerView(context).apply {
            setBackgroundColor(context.colorInt(R.color.drarara_grey_background))
            hasFixedSize()
            layoutParams =
                viewGroupParams(matchParent, matchParent)
        }
    }

    init {
        setBackgroundColor(context.colorInt(R.color.drarara_grey_background))
        // Resolves colorPrimary from the current theme, so the indicator follows the theme rather
        // than a fixed color resource.
        setColorSchemeColors(context.colorFromAttr(R.attr.colorPrimary))
        addView(recyclerView)
    }
}
