/*
 * Builds the dialog's bold title text view, id R.id.tvTitle, from the RTCShareView's context on
 * each call, pinned to the top of a ConstraintLayout parent.
 */
package com.drarara.base.ui.prompt

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

internal class TitleTextView(
    private val shareView: RTCShareView,
) : () -> MaterialTextView {

    @Suppress("MagicNumber")
    override fun invoke(): MaterialTextView {
        return MaterialTextView(shareView.context).apply {
            id = R.id.tvTitle
            textSize = 16F
            gravity = Gravity.CENTER
            // Together with the end ellipsis, this keeps a long title to a single row, truncated
            // at its end.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Passing the current typeface keeps its family and only switches the style to bold.
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(context.colorInt(R.color.drarara_black_title))
            setText(R.string.drarara_dialog_video_call_number_title)
            // Width matchConstraint between the parent's left and right edges, less 24 margins on
            // each side, lets Gravity.CENTER centre the text across the dialog.
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 20.dp
                leftMargin = 24.dp
                rightMargin = 24.dp
            }
        }
    }
}
