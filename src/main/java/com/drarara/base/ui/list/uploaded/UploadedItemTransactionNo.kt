/*
 * Each invoke builds a new 13sp grey text view with id tvTransactionNo in the owner's context. It
 * sits 12dp below tvTransactionTitle and to the right of tvTransactionNoTitle.
 */
package com.drarara.base.ui.list.uploaded

import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

internal class UploadedItemTransactionNo(
    private val owner: UploadedItemView,
) : () -> MaterialTextView {

    override fun invoke(): MaterialTextView = MaterialTextView(owner.context).apply {
        id = R.id.tvTransactionNo
        textSize = 13f
        setTextColor(context.colorInt(R.color.drarara_grey_content))

        // Left and right are both constrained, so the wrap-content number sits between the label
        // tvTransactionNoTitle and the parent's right edge.
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            topToBottom = R.id.tvTransactionTitle
            leftToRight = R.id.tvTransactionNoTitle
            rightToRight = parentId
            topMargin = 12.dp
        }
    }
}
