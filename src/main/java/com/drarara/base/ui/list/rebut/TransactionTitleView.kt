/*
 * Builds the bold 14sp black transaction title, creating a new MaterialTextView on each invoke,
 * pinned to the parent's top-left; the number view is placed below this id.
 */
package com.drarara.base.ui.list.rebut

import android.graphics.Typeface
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

/**
 * 交易标题控件
 *
 */
internal class TransactionTitleView(private val owner: RebutItemView) : () -> MaterialTextView {

    override fun invoke(): MaterialTextView {
        return MaterialTextView(owner.context).apply {
            id = R.id.tvTransactionTitle
            textSize = 14f
            // Passing the current typeface keeps its font family and only adds bold.
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(context.colorInt(R.color.drarara_black_content))
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                // The right edge stops 16dp before the audit state view, which must be in the same
                // ConstraintLayout.
                rightToLeft = R.id.tvAuditState
                leftToLeft = parentId
                topToTop = parentId
                rightMargin = 16.dp
            }
        }
    }

}
