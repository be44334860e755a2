/*
 * Builds one list row as a flat white card with 4dp rounded corners, holding a ConstraintLayout of
 * labelled text fields and an audit-state badge. The constructor applies RecyclerView margins and
 * card styling, then adds the container. Reading the container creates every child view, and the
 * update methods later fill those views with bound data. Children position themselves by each
 * other's ids, so an id change must be matched wherever it is anchored to.
 */
package com.drarara.base.ui.list.rebut

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.data.type.AuditState
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent

class RebutItemView : CardView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With 4dp top and bottom margins, consecutive rows sit 8dp apart and 8dp in from each
        // side of the list.
        layoutParams = recyclerViewParams(matchParent, wrapContent) {
            leftMargin = 8.dp
            topMargin = 4.dp
            rightMargin = 8.dp
            bottomMargin = 4.dp
        }
        cardElevation = 0f
        radius = 4.dpFloat
        setCardBackgroundColor(context.colorInt(R.color.drarara_white))
        // The lazy delegates below are set up before this body runs, so reading container here
        // builds the layout and all its children at once.
        addView(container)
    }

    val container by lazy {
        ConstraintLayout(context).apply {
            layoutParams = frameLayoutParams(matchParent, wrapContent) {
                // setPadding resolves to the ConstraintLayout rather than the params, giving the
                // row 12dp inner padding on every side.
                setPadding(12.dp, 12.dp, 12.dp, 12.dp)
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
     * The TransactionTitleView(this) object is invoked once, on first access, to produce the view.
     */
    internal val transactionTitle by lazy(TransactionTitleView(this))

    internal val transactionNoTitle by lazy(TransactionNoTitleView(this))

    internal val transactionNo by lazy(TransactionNoView(this))

    internal val policyHolderTitle by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvPolicyHolderTitle
            textSize = 13f
            // Fixed label text; it shares a text baseline with policyHolder, which carries the
            // value.
            text = "投保人："
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                leftToLeft = R.id.tvTransactionNoTitle
                baselineToBaseline = R.id.tvPolicyHolder
            }
        }
    }

    internal val policyHolder by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvPolicyHolder
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            // The zero-width match-constraint spans tvTransactionNo's left and right edges, so
            // long values wrap within that column.
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                rightToRight = R.id.tvTransactionNo
                leftToLeft = R.id.tvTransactionNo
                topToBottom = R.id.tvTransactionNo
                topMargin = 4.dp
            }
        }
    }

    internal val timeTitle by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTimeTitle
            textSize = 13f
            text = "质检日期："
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                leftToLeft = R.id.tvTransactionNoTitle
                baselineToBaseline = R.id.tvTime
            }
        }
    }

    internal val time by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTime
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToBottom = R.id.tvPolicyHolder
                leftToLeft = R.id.tvTransactionNo
                rightToRight = R.id.tvTransactionNo
                // Anchoring the last row to the parent bottom closes the vertical chain, so the
                // wrap_content container measures down to this row.
                bottomToBottom = parentId
                topMargin = 4.dp
            }
        }
    }

    internal val auditState by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvAuditState
            textSize = 12f
            compoundDrawablePadding = 4.dp
            gravity = Gravity.CENTER
            setPadding(8.dp, 6.dp, 8.dp, 6.dp)
            minWidth = 52.dp
            // The badge's background is clipped to the rounded rectangle below, which reads the
            // view's current size and so follows its measured width (at least 52dp).
            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, 4.dpFloat)
                }
            }
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                // Pinned to the right edge and centred on the title row by matching top and bottom
                // constraints.
                rightToRight = parentId
                bottomToBottom = R.id.tvTransactionTitle
                topToTop = R.id.tvTransactionTitle
            }
        }
    }

    fun updateTransactionNo(transactionNo: String) {
        // The this qualifier is needed because the parameter shadows the property.
        this.transactionNo.text = transactionNo
    }

    fun updateTitle(title: String) {
        transactionTitle.text = title
    }

    fun updateTime(time: String) {
        this.time.text = time
    }

    fun updatePolicyHolder(policyHolder: String) {
        this.policyHolder.text = policyHolder
    }

    fun updateState(state: AuditState) {
        auditState.let {
            // description is a string resource id, and every state gets the same dark grey text
            // colour.
            it.text = it.context.getString(state.description)
            it.setTextColor(it.context.colorInt(R.color.drarara_dark_grey))
        }
    }

}
