/*
 * Positions a view right of mbPositive and centers it vertically on that view, reaching the
 * parent's right edge with a 12dp margin.
 */
package com.drarara.base.ui.prompt

import androidx.constraintlayout.widget.ConstraintLayout
import com.drarara.base.R
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId

object WithInsuredLayoutParams : (ConstraintLayout.LayoutParams) -> Unit {
    override fun invoke(params: ConstraintLayout.LayoutParams) {
        with(params) {
            leftToRight = R.id.mbPositive
            topToTop = R.id.mbPositive
            bottomToBottom = R.id.mbPositive
            // The constraints are the same as those in PolicyholderWithInsuredLayoutParams.
            rightToRight = parentId
            rightMargin = 12.dp
        }
    }
}
