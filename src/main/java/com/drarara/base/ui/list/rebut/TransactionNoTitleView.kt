/*
 * Builds the grey 13sp label shown before the policy number, creating a new MaterialTextView in
 * the owner's context on each invoke. Its vertical place comes from the number view, so both must
 * share one ConstraintLayout.
 */
package com.drarara.base.ui.list.rebut

import android.text.TextUtils
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

/**
 * 投保单号标题
 *
 */
internal class TransactionNoTitleView(private val owner: RebutItemView) : () -> MaterialTextView {

    override fun invoke(): MaterialTextView {
        return MaterialTextView(owner.context).apply {
            id = R.id.tvTransactionNoTitle
            textSize = 13F
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            ellipsize = TextUtils.TruncateAt.END
            text = "投保单号："
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                leftToLeft = parentId
                // Aligning baselines keeps label and number on one text line, while the number
                // view is itself placed right of this label.
                baselineToBaseline = R.id.tvTransactionNo
            }
        }
    }

}
