/*
 * Builds a screen container that stacks a FragmentTitleView header above an X5BridgeWebView inside
 * a CoordinatorLayout, with a horizontal ContentLoadingProgressBar at the bottom of the header.
 * All three children are lazy; reading titleView in init first creates progressbar and adds it to
 * the header, then the web view is added with a scrolling behavior tied to the header.
 */
package com.drarara.base.ui.web

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.drarara.base.customview.FragmentTitleView
import com.weltevo.base.extension.appBarLayoutParams
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.styleFromAttr
import com.weltevo.base.extension.wrapContent
import com.weltevo.jsbridge.tencent.X5BridgeWebView

import androidx.core.widget.ContentLoadingProgressBar

class WebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    val titleView: FragmentTitleView by lazy {
        FragmentTitleView(context).apply {
            // fitsSystemWindows lets the header take the system window insets, so its content is
            // not drawn under the status bar.
            fitsSystemWindows = true
            layoutParams = coordinatorLayoutParams(
                this, matchParent, wrapContent
            )
            addView(progressbar)
        }
    }

    val progressbar: ContentLoadingProgressBar by lazy {
        // The bar is built with the context that styleFromAttr returns for the horizontal progress
        // bar style attribute.
        ContentLoadingProgressBar(styleFromAttr(context, android.R.attr.progressBarStyleHorizontal)).apply {
            // ProgressBar.setMinHeight exists only from API 29 (Q), so older versions set
            // View.minimumHeight and also get a negative 6dp top and bottom margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                minHeight = 0
                layoutParams = appBarLayoutParams(
                    this, matchParent, wrapContent
                ) {
                    gravity = Gravity.BOTTOM
                }
            } else {
                minimumHeight = 0
                layoutParams = appBarLayoutParams(
                    this,
                    matchParent,
                    wrapContent
                ) {
                    gravity = Gravity.BOTTOM
                    setMargins(
                        0, (-6).dp, 0, (-6).dp
                    )
                }
            }
        }
    }

    val web: X5BridgeWebView by lazy {
        X5BridgeWebView(context).apply {
            layoutParams = coordinatorLayoutParams(
                this, matchParent, matchParent
            ) {
                // ScrollingViewBehavior positions this view relative to an AppBarLayout among the
                // coordinator's children.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
    }

    /**
     * This block must stay below the lazy declarations, because the delegates are set up in
     * declaration order and would not exist yet if it ran first.
     */
    init {
        addView(titleView)
        addView(web)
    }
}
