/*
 * Builds the thin grey separator view for an uploaded-item card, placed under the time row of the
 * card's ConstraintLayout.
 */
package com.drarara.base.ui.list.uploaded

import android.graphics.Color
import android.view.View
import com.drarara.base.R
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId

internal class DividerViewFactory(private val outer: UploadedItemView) : () -> View {
    override fun invoke(): View {
        return View(outer.context).apply {
            id = R.id.viewDivider
            setBackgroundColor(Color.parseColor("#E2E2E2"))
            // 1px high line spanning the parent below the time row
            layoutParams =
                constraintLayoutParams(matchConstraint, 1) {
                    leftToLeft = parentId
                    rightToRight = parentId
                    // These constraints point at ids, so the divider only lands under tvTime when
                    // it is added to the same ConstraintLayout as that view; each invoke creates a
                    // new View.
                    topToBottom = R.id.tvTime
                    topMargin = 16.dp
                }
        }
    }
}
