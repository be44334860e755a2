/*
 * Creates a ToastView for a RecordContainerView, sized to its content and placed over the tab and
 * tip area.
 */
package com.drarara.record.ui

import com.drarara.record.R
import com.drarara.record.view.ToastView
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

/**
 * Toast
 *
 * @property container RecordContainerView
 */
internal class RecordContainerToastViewInitializer(private val container: RecordContainerView) :
        Function0<ToastView> {
  override fun invoke(): ToastView = with(container) {
    ToastView(context).apply {
      // Each axis has constraints on both sides and a wrap-content size, so the toast is centred
      // horizontally between tabPager's left and the parent's right, and vertically between
      // tabPager's top and tipPager's bottom.
      layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
        topToTop = R.id.tabPager
        rightToRight = parentId
        leftToLeft = R.id.tabPager
        bottomToBottom = R.id.tipPager
      }
    }
  }
}
