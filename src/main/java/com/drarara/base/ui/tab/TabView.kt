/*
 * Builds TabFragment's layout in code. It is a CoordinatorLayout with a title bar on top that also
 * holds the TabLayout, and a full-size ViewPager2 below. All three child views are lazy
 * properties. The init block reads titleView first, which creates tabLayout and adds it inside the
 * title bar, and then adds viewPager. Callers reach the children through these properties, not by
 * id.
 */
package com.drarara.base.ui.tab

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.drarara.base.R
import com.drarara.base.customview.FragmentTitleView
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.linearLayoutParams

class TabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    val titleView by lazy {
        FragmentTitleView(context).apply {
            // fitsSystemWindows makes the title bar apply the system window insets, so its content
            // sits clear of the status bar.
            fitsSystemWindows = true
            // 设置标题样式，直接用一个标题栏组件
            layoutParams = coordinatorLayoutParams(getMatchParent(), getWrapContent())
            // 将 tabLayout 加入 titleView
            addView(tabLayout)
        }
    }

    val tabLayout by lazy {
        TabLayout(context, null).apply {
            // The indicator spans only the tab text, not the whole tab. Unselected text is grey,
            // and selected text uses the theme's colorPrimary.
            isTabIndicatorFullWidth = false
            setTabTextColors(
                context.colorInt(R.color.drarara_grey_content),
                context.colorFromAttr(R.attr.colorPrimary)
            )

            layoutParams = linearLayoutParams(getMatchParent(), getWrapContent())
        }
    }

    val viewPager by lazy {
        ViewPager2(context).apply {
            overScrollMode = OVER_SCROLL_NEVER
            layoutParams =
                coordinatorLayoutParams(getMatchParent(), getMatchParent()) {
                    // ScrollingViewBehavior is how a CoordinatorLayout lays out a scrolling child
                    // below an AppBarLayout sibling and ties it to that bar's scrolling.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
        }
    }

    // titleView, viewPager 加入 CoordinatorLayout
    init {
        // Order matters here: titleView becomes the first child, and reading it also creates and
        // attaches tabLayout before viewPager is added.
        addView(titleView)
        addView(viewPager)
    }
}
