/*
 * Creates the WeChat share button, an outlined MaterialButton with id R.id.mbPositive built new on
 * each call from the RTCShareView's context. Unlike the wrap-content share buttons, its width is
 * matchConstraint. It therefore stretches across the space between the parent's left edge and
 * R.id.mbNegative, less margins of 12 and 8.
 */
package com.drarara.base.ui.prompt

import com.google.android.material.button.MaterialButton
import com.drarara.base.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

internal class ShareToWeChatButton(
    private val shareView: RTCShareView,
) : () -> MaterialButton {

    @Suppress("MagicNumber")
    override fun invoke(): MaterialButton {
        return MaterialButton(shareView.context, null).apply {
            id = R.id.mbPositive
            textSize = 12F
            cornerRadius = 4.dp
            elevation = 0F
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            strokeWidth = 1
            strokeColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            setBackgroundColor(context.colorInt(R.color.drarara_light_red_background))
            setText(R.string.drarara_dialog_video_call_number_share_to_wechat)
            val padding = 4.dp
            setPadding(padding, padding, padding, padding)
            // Placed between tvContent above and the parent bottom, with margins of 24 and 16.
            // verticalBias 1 pushes it down against the bottom when that range is taller than the
            // button. horizontalBias 0 only matters if the width cannot fill the span.
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = parentId
                rightToLeft = R.id.mbNegative
                bottomToBottom = parentId
                topToBottom = R.id.tvContent
                topMargin = 24.dp
                bottomMargin = 16.dp
                leftMargin = 12.dp
                rightMargin = 8.dp
                verticalBias = 1F
                horizontalBias = 0F
            }
        }
    }
}
