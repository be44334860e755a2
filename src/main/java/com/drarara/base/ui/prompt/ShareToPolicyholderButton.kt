/*
 * Creates the policyholder share button, an outlined MaterialButton with id R.id.mbPositive, built
 * new on each call from the RTCShareView's context. Its constraints reference R.id.mbNeutral and
 * R.id.mbNegative. Those views must share its ConstraintLayout parent for it to land where set
 * here.
 */
package com.drarara.base.ui.prompt

import com.google.android.material.button.MaterialButton
import com.drarara.base.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

internal class ShareToPolicyholderButton(
    private val shareView: RTCShareView,
) : () -> MaterialButton {

    @Suppress("MagicNumber")
    override fun invoke(): MaterialButton {
        return MaterialButton(shareView.context, null).apply {
            id = R.id.mbPositive
            textSize = 12F
            cornerRadius = 4.dp
            // Zero elevation keeps the flat outlined look free of a shadow.
            elevation = 0F
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            strokeWidth = 1
            strokeColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            setBackgroundColor(context.colorInt(R.color.drarara_light_red_background))
            setText(R.string.drarara_dialog_video_call_number_share_to_policyholder)
            val padding = 4.dp
            setPadding(padding, padding, padding, padding)
            // Spans from the parent's left edge to the left of mbNeutral, and is vertically
            // centred on mbNegative by pinning its top and bottom to it. horizontalBias 0 holds
            // the wrap-content button against the left edge.
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                leftToLeft = parentId
                rightToLeft = R.id.mbNeutral
                topToTop = R.id.mbNegative
                bottomToBottom = R.id.mbNegative
                leftMargin = 12.dp
                rightMargin = 8.dp
                horizontalBias = 0F
            }
        }
    }
}
