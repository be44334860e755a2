/*
 * Vertical layout with a weighted ViewPager2 filling the space above a bottom navigation bar. Both
 * children are built lazily, but init forces them when it adds them. The pager is added first, so
 * the bar sits at the bottom.
 */
package com.drarara.kit.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.drarara.kit.R
import com.weltevo.base.extension.getDp
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.linearLayoutParams

class MainView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val viewPager : ViewPager2 by lazy {
        ViewPager2(context).apply {
            id = R.id.viewPager
            overScrollMode = View.OVER_SCROLL_NEVER
            // With swiping disabled, pages change only programmatically, here through
            // setCurrentItem in MainFragment's navigation listener.
            isUserInputEnabled = false
            orientation = ViewPager2.ORIENTATION_HORIZONTAL

            // A zero height with weight 1 makes the pager take all the height the navigation bar
            // leaves over.
            layoutParams = linearLayoutParams(
                width = getMatchParent(),
                height = 0,
            ) {
                weight = 1f
            }
        }
    }
    val bottomNavigationView: BottomNavigationView by lazy {
        BottomNavigationView(context).apply {
            id = R.id.bottomNavigationView
            itemIconSize = getDp(20)
            // The item ids in this menu must match the ids that MainFragment maps to pager
            // positions.
            inflateMenu(R.menu.app_menu_fragment_home_bottom_navigation)
            labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
            layoutParams = linearLayoutParams(
                getMatchParent(),
                getWrapContent(),
            )
        }
    }

    init {
        orientation = VERTICAL
        this.addView(viewPager)
        this.addView(bottomNavigationView)
        this.fitsSystemWindows = true
    }

}
