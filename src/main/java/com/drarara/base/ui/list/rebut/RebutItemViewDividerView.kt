package com.drarara.base.ui.list.rebut

import android.graphics.Color
import android.view.View
import com.drarara.base.R
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId

private class RebutItemViewDividerView(private val rebutItemView: RebutItemView) : () -> View {
    override fun invoke(): View {
        return View(rebutItemView.context).apply {
            id = R.id.viewDivider
            setBackgroundColor(Color.parseColor("#E2E2E2"))
            // The height is 1 raw pixel, not 1dp, so thickness varies with screen density.
            layoutParams = constraintLayoutParams(matchConstraint, 1) {
                leftToLeft = parentId
                rightToRight = parentId
                topToBottom = R.id.tvTime
                topMargin = 16.dp
            }
        }
    }
}
