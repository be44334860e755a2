/*
 * Places a view between mbPositive and mbNegative, centered vertically on mbNegative, with an 8dp
 * gap before it.
 */
package com.drarara.base.ui.prompt

import androidx.constraintlayout.widget.ConstraintLayout
import com.drarara.base.R
import com.weltevo.base.extension.dp

object ShareToInsuredParams : (ConstraintLayout.LayoutParams) -> Unit {
    override fun invoke(params: ConstraintLayout.LayoutParams) {
        with(params) {
            leftToRight = R.id.mbPositive
            // In RTCShareView, mbNegative is the id of launchVideoCall.
            rightToLeft = R.id.mbNegative
            topToTop = R.id.mbNegative
            bottomToBottom = R.id.mbNegative
            rightMargin = 8.dp
        }
    }
}
