/*
 * Builds the transaction list layout in code as a CoordinatorLayout filling its parent, with a
 * title bar and a fragment container that takes the remaining space. titleView is public so the
 * hosting fragment can set the title. The container carries the fixed id that the fragment's child
 * transaction targets.
 */
package com.drarara.kit.ui.list

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentContainerView
import com.google.android.material.appbar.AppBarLayout
import com.drarara.base.customview.FragmentTitleView
import com.drarara.kit.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

class TransactionListView(
    context: Context,
    attributeSet: AttributeSet?
) : CoordinatorLayout(
    context,
    attributeSet
) {
    /**
     * Lazy, but init forces it to be created when it adds the view, so it exists as soon as
     * construction finishes.
     */
    val titleView by lazy {
        FragmentTitleView(context).apply {
            toolbar.navigationIcon = null
            layoutParams = coordinatorLayoutParams(
                width = matchParent,
                height = wrapContent
            )
            fitsSystemWindows = true
        }
    }

    private val fragmentContainerView by lazy {
        val view = FragmentContainerView(context).apply {
            id = R.id.fragmentContainerView
            layoutParams = coordinatorLayoutParams(
                width = matchParent,
                height = matchParent
            ) {
                // ScrollingViewBehavior lets the coordinator place and scroll this container
                // relative to an AppBarLayout sibling.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
        return@lazy view
    }

    /**
     * Lets the view be built from code with only a context and no XML attributes.
     */
    constructor(context: Context) : this(context, null)

    init {
        layoutParams = frameLayoutParams(
            width = matchParent,
            height = matchParent
        )
        setBackgroundColor(context.colorInt(R.color.drarara_grey_background))
        fitsSystemWindows = true

        // The title is added first and the container second, so the container is drawn above the
        // title wherever they overlap.
        addView(titleView)
        addView(fragmentContainerView)
    }
}
