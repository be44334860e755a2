/*
 * Each invoke builds a new 13sp grey text view with id tvTransactionNoTitle in the owner's
 * context. It holds a fixed label and is pinned to the parent's left edge.
 */
package com.drarara.base.ui.list.uploaded

import android.text.TextUtils
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

internal class UploadedItemTransactionNoTitle(
    private val owner: UploadedItemView,
) : () -> MaterialTextView {

    override fun invoke(): MaterialTextView = MaterialTextView(owner.context).apply {
        id = R.id.tvTransactionNoTitle
        textSize = 13f
        setTextColor(context.colorInt(R.color.drarara_grey_content))

        // Text that does not fit is cut at its end with an ellipsis.
        ellipsize = TextUtils.TruncateAt.END
        text = "投保单号："

        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            leftToLeft = parentId
            // This view has no top or bottom constraint, so its vertical place comes only from
            // sharing a baseline with tvTransactionNo, which tvTransactionNo places from its own
            // top constraint.
            baselineToBaseline = R.id.tvTransactionNo
        }
    }
}
