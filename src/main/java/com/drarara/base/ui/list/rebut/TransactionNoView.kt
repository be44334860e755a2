/*
 * Builds the grey 13sp policy number view, creating a new MaterialTextView in the owner's context
 * on each invoke, positioned by sibling ids.
 */
package com.drarara.base.ui.list.rebut

import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

/**
 * 投保单号控件
 *
 */
internal class TransactionNoView(private val owner: RebutItemView) : () -> MaterialTextView {

    override fun invoke(): MaterialTextView {
        return MaterialTextView(owner.context).apply {
            id = R.id.tvTransactionNo
            textSize = 13F
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                // It sits 12dp below the transaction title, right of the label; with its right
                // side also tied to the parent, ConstraintLayout places it between them by its
                // horizontal bias.
                topToBottom = R.id.tvTransactionTitle
                leftToRight = R.id.tvTransactionNoTitle
                rightToRight = parentId
                topMargin = 12.dp
            }
        }
    }

}
