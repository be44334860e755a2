/*
 * Each invoke builds a new bold 14sp black text view with id tvTransactionTitle in the owner's
 * context. It is pinned to the parent's top-left corner, and tvTransactionNo hangs below it.
 */
package com.drarara.base.ui.list.uploaded

import android.graphics.Typeface
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

internal class UploadedItemTransactionTitle(
    private val owner: UploadedItemView,
) : () -> MaterialTextView {

    override fun invoke(): MaterialTextView = MaterialTextView(owner.context).apply {
        id = R.id.tvTransactionTitle
        textSize = 14f
        // This keeps the view's current typeface family and only adds bold weight.
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(context.colorInt(R.color.drarara_black_content))

        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            // The right edge stops 16dp short of tvAuditState, so a wide title cannot run under
            // that view.
            rightToLeft = R.id.tvAuditState
            leftToLeft = parentId
            topToTop = parentId
            rightMargin = 16.dp
        }
    }
}
