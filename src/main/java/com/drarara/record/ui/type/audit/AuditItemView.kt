/*
 * Builds one timeline row in code. The row has a tinted dot, a 1dp vertical line, a title and a
 * vertical container for child views. ConstraintLayout positions them through constraints that
 * refer to the ids ivDot and tvTitle. The constructors add all four children once, and callers
 * fill the public title and content. updateLineHeight swaps the line's constraints so it runs
 * below the dot, above it, or through the whole row, depending on where the row sits in the list.
 */
package com.drarara.record.ui.type.audit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

class AuditItemView : ConstraintLayout {

    /**
     * The top and bottom constraints to tvTitle centre the dot vertically on the title's text.
     * translationZ lifts it above the line, which passes through it.
     */
    private val dot by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivDot
            translationZ = 1.dpFloat
            setImageResource(R.drawable.drarara_bg_fragment_record_audit_dot)
            imageTintList = context.colorStateListFromAttr(R.attr.colorPrimary)
            layoutParams = constraintLayoutParams(
                width = wrapContent,
                height = wrapContent
            ) {
                topToTop = R.id.tvTitle
                bottomToBottom = R.id.tvTitle
                leftToLeft = parentId
                leftMargin = 8.dp
            }
        }
    }
    /**
     * Both horizontal edges are pinned to ivDot, so the 1dp line is centred under the dot. By
     * default it runs from the dot's bottom to the parent's bottom.
     */
    private val line by lazy {
        View(context).apply {
            setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
            layoutParams = constraintLayoutParams(
                width = 1.dp,
                height = matchConstraint
            ) {
                topToBottom = R.id.ivDot
                leftToLeft = R.id.ivDot
                rightToRight = R.id.ivDot
                bottomToBottom = parentId
            }
        }
    }
    val title by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTitle
            textSize = 13f
            setTextColor(ContextCompat.getColor(context, R.color.drarara_black_title))
            layoutParams = constraintLayoutParams(
                width = matchConstraint,
                height = wrapContent
            ) {
                topToTop = parentId
                leftToRight = R.id.ivDot
                rightToRight = parentId
                topMargin = 8.dp
                leftMargin = 8.dp
                rightMargin = 8.dp
            }
        }
    }
    /**
     * The container shares the title's left and right edges, so child views line up with the title
     * text rather than with the dot.
     */
    val content by lazy {
        LinearLayout(context).apply {
            id = R.id.llContainer
            orientation = LinearLayout.VERTICAL
            layoutParams = constraintLayoutParams(
                width = matchConstraint,
                height = wrapContent
            ) {
                topToBottom = R.id.tvTitle
                leftToLeft = R.id.tvTitle
                rightToRight = R.id.tvTitle
                topMargin = 4.dp
            }
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Each child's constraints refer to the others by id, so all four must be added before
        // layout.
        addView(dot)
        addView(line)
        addView(title)
        addView(content)
    }

    /**
     * The when branches are checked in order, so a row matching both 1 and lastIndex takes the
     * first branch. For example, with lastIndex 4, row 1 draws the line below the dot, row 4 draws
     * it above the dot, and rows 2 and 3 span the full height.
     */
    fun updateLineHeight(position: Int, lastIndex: Int) {
        line.apply {
            // A fresh params object replaces every earlier constraint, so the horizontal pins to
            // ivDot must be set again here.
            layoutParams = constraintLayoutParams(
                width = 1.dp,
                height = matchConstraint
            ) {
                leftToLeft = R.id.ivDot
                rightToRight = R.id.ivDot
                when (position) {
                    1 -> {
                        topToBottom = R.id.ivDot
                        bottomToBottom = parentId
                    }

                    lastIndex -> {
                        topToTop = parentId
                        bottomToTop = R.id.ivDot
                    }

                    else -> {
                        topToTop = parentId
                        bottomToBottom = parentId
                    }
                }
            }
        }
    }

}
