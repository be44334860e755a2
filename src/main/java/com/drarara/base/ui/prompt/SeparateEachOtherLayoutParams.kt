/*
 * Places a view between mbNeutral and the parent's right edge, with a 12dp margin, and centers it
 * vertically on mbPositive.
 */
package com.drarara.base.ui.prompt

import androidx.constraintlayout.widget.ConstraintLayout
import com.drarara.base.R
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId

object SeparateEachOtherLayoutParams : (ConstraintLayout.LayoutParams) -> Unit {
    override fun invoke(params: ConstraintLayout.LayoutParams) {
        with(params) {
            // The horizontal anchor is mbNeutral while the vertical anchors use mbPositive, so the
            // row height comes from mbPositive.
            leftToRight = R.id.mbNeutral
            topToTop = R.id.mbPositive
            bottomToBottom = R.id.mbPositive
            rightToRight = parentId
            rightMargin = 12.dp
        }
    }
}
