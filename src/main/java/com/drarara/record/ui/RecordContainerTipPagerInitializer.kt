/*
 * Builds the tip list for a RecordContainerView and returns a new RecyclerView on each invoke. The
 * list is stacked under tabPager and stretched down to recordBottomToolView, so both ids must be
 * in the same layout.
 */
package com.drarara.record.ui

import android.view.View
import androidx.core.view.setPadding
import androidx.recyclerview.widget.RecyclerView
import com.drarara.record.R
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint

/**
 * 提示
 *
 * @property container RecordContainerView
 */
internal class RecordContainerTipPagerInitializer(private val container: RecordContainerView) :
        Function0<RecyclerView> {
  override fun invoke(): RecyclerView = with(container) {
    RecyclerView(context).apply {
      id = R.id.tipPager
      overScrollMode = View.OVER_SCROLL_NEVER
      // The padding keeps items off the edges of the background shape.
      setBackgroundResource(R.drawable.drarara_shape_fragment_record_tips)
      setPadding(4.dp)
      // Width follows tabPager's left and right edges, and height fills the gap between tabPager's
      // bottom and recordBottomToolView's top.
      layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
        leftToLeft = R.id.tabPager
        rightToRight = R.id.tabPager
        topToBottom = R.id.tabPager
        bottomToTop = R.id.recordBottomToolView
        topMargin = 1.dp
        bottomMargin = 6.dp
      }
    }
  }
}
