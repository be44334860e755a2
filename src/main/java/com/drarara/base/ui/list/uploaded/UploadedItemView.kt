/*
 * Shows one uploaded-items list row as a flat white card holding a ConstraintLayout of labelled
 * text rows and an audit-state badge. Each child view is a lazy property. The init block reads
 * container, which builds and adds every child, so the whole tree exists once construction ends.
 * Children are positioned by constraints on each other's ids, and callers then fill in text
 * through the update methods.
 */
package com.drarara.base.ui.list.uploaded

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.setPadding
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.data.type.AuditState
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent

class UploadedItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr) {

    /**
     * ConstraintLayout places children by the id constraints on each child, not by the order they
     * are added, so each id must resolve to a child of this layout.
     */
    private val container by lazy {
        ConstraintLayout(context).apply {
            // setPadding here applies to the ConstraintLayout itself, insetting the content 12dp
            // on every side.
            layoutParams = frameLayoutParams(matchParent, wrapContent) {
                setPadding(12.dp)
            }
            addView(transactionTitle)
            addView(transactionNoTitle)
            addView(transactionNo)
            addView(policyHolderTitle)
            addView(policyHolder)
            addView(timeTitle)
            addView(time)
            addView(auditState)
        }
    }

    /**
     * lazy is given an initializer object instead of a lambda, and it is called once, when
     * container first reads this property.
     */
    private val transactionTitle by lazy(UploadedItemTransactionTitle(this))

    private val transactionNoTitle by lazy(UploadedItemTransactionNoTitle(this))

    private val transactionNo by lazy(UploadedItemTransactionNo(this))

    private val policyHolderTitle by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvPolicyHolderTitle
            textSize = 13f
            text = "投保人："
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            // The label is baseline-aligned with tvPolicyHolder, so label and value text share one
            // line.
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                leftToLeft = R.id.tvTransactionNoTitle
                baselineToBaseline = R.id.tvPolicyHolder
            }
        }
    }

    private val policyHolder by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvPolicyHolder
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            // With both edges pinned to tvTransactionNo and wrap-content width, the value is
            // centred in that column, 4dp below it.
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                rightToRight = R.id.tvTransactionNo
                leftToLeft = R.id.tvTransactionNo
                topToBottom = R.id.tvTransactionNo
                topMargin = 4.dp
            }
        }
    }

    private val timeTitle by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTimeTitle
            textSize = 13f
            text = "投保日期："
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                leftToLeft = R.id.tvTransactionNoTitle
                baselineToBaseline = R.id.tvTime
            }
        }
    }

    private val time by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTime
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToBottom = R.id.tvPolicyHolder
                rightToRight = R.id.tvTransactionNo
                leftToLeft = R.id.tvTransactionNo
                // Tying the bottom to the parent closes the vertical chain, so the wrap-content
                // container ends at this row plus its 12dp padding.
                bottomToBottom = parentId
                topMargin = 4.dp
            }
        }
    }

    private val auditState by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvAuditState
            textSize = 12f
            compoundDrawablePadding = 4.dp
            gravity = Gravity.CENTER
            setPadding(8.dp, 6.dp, 8.dp, 6.dp)
            minWidth = 52.dp

            clipToOutline = true
            // The view is clipped to the shape returned by AuditStateOutlineProvider, so its
            // background follows that outline.
            outlineProvider = AuditStateOutlineProvider()

            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                // This pins the badge to the right edge and centres it vertically on the title
                // row.
                rightToRight = parentId
                topToTop = R.id.tvTransactionTitle
                bottomToBottom = R.id.tvTransactionTitle
            }
        }
    }

    /**
     * This block must come after the lazy properties, because Kotlin runs initializers in source
     * order and the delegates must exist before container is read.
     */
    init {
        layoutParams = recyclerViewParams(matchParent, wrapContent) {
            leftMargin = 8.dp
            // The 4dp top and bottom margins leave 8dp between neighbouring cards.
            topMargin = 4.dp
            rightMargin = 8.dp
            bottomMargin = 4.dp
        }
        cardElevation = 0f
        radius = 4.dpFloat
        setCardBackgroundColor(context.colorInt(R.color.drarara_white))
        addView(container)
    }

    fun updatePolicyHolder(policyHolder: String) {
        this.policyHolder.text = policyHolder
    }

    fun updateState(state: AuditState) {
        auditState.apply {
            // The label comes from the string resource in state.description, and every state gets
            // the same dark grey text colour.
            text = context.getString(state.description)
            setTextColor(context.colorInt(R.color.drarara_dark_grey))
        }
    }

    fun updateTime(time: String) {
        this.time.text = time
    }

    fun updateTitle(title: String) {
        this.transactionTitle.text = title
    }

    fun updateTransactionNo(transactionNo: String) {
        this.transactionNo.text = transactionNo
    }
}
