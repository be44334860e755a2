/*
 * Builds the horizontally scrolling tab list for a RecordContainerView and returns a new
 * RecyclerView on each invoke, using the container's context. It sits to the right of
 * llPreviewList and stretches to the parent's right edge.
 */
package com.drarara.record.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarara.record.R
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

/**
 * 标签选择器
 *
 * @property container RecordContainerView
 */
internal class RecordContainerTabPagerInitializer(private val container: RecordContainerView) :
        Function0<RecyclerView> {
  override fun invoke(): RecyclerView = with(container) {
    RecyclerView(context).apply {
      // The tip pager and toast view initializers both anchor to this id, so changing it moves
      // both of those views.
      id = R.id.tabPager
      overScrollMode = RecyclerView.OVER_SCROLL_NEVER
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      // Width is match-constraint, so the list spans from llPreviewList's right edge to the
      // parent's right edge, less the margins.
      layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
        topToTop = R.id.llPreviewList
        leftToRight = R.id.llPreviewList
        rightToRight = parentId
        leftMargin = 2.dp
        rightMargin = 4.dp
        bottomMargin = 6.dp
      }
    }
  }
}
