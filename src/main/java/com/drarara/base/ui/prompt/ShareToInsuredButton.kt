/*
 * Builds a new outlined MaterialButton on each call, using the context of the given RTCShareView.
 * It takes the id R.id.mbNeutral, and the policyholder button constrains its right edge to that
 * id. Callers invoke the instance as a function and add the result to a ConstraintLayout parent
 * themselves.
 */
package com.drarara.base.ui.prompt

import com.google.android.material.button.MaterialButton
import com.drarara.base.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.wrapContent

internal class ShareToInsuredButton(
    private val shareView: RTCShareView,
) : () -> MaterialButton {

    @Suppress("MagicNumber")
    override fun invoke(): MaterialButton {
        // Passing null attrs means no XML attribute set is applied, so every visual property below
        // is set in code.
        return MaterialButton(shareView.context, null).apply {
            id = R.id.mbNeutral
            textSize = 12F
            cornerRadius = 4.dp
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            strokeWidth = 1
            strokeColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            setBackgroundColor(context.colorInt(R.color.drarara_light_red_background))
            setText(R.string.drarara_dialog_video_call_number_share_to_insured)
            val padding = 4.dp
            setPadding(padding, padding, padding, padding)
            layoutParams = constraintLayoutParams(wrapContent, wrapContent, ShareToInsuredParams)
        }
    }
}
