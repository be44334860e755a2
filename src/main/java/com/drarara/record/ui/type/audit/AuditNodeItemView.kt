/*
 * Builds a fixed card in code: a text block across the top, a thin divider under it, and below
 * that a row with two small status labels, each with a check icon, on the left and a re-record
 * button on the right. Every child is a lazy property, but the constructor adds all five, so they
 * are all built as soon as the view is created. Siblings are placed by resource id, so the ids set
 * on content, divider and faceState must stay as they are. Callers reach the four public views
 * directly to fill in text or attach listeners.
 */
package com.drarara.record.ui.type.audit

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.drawableInt
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

class AuditNodeItemView : ConstraintLayout {

    /**
     * The one- and two-argument constructors both pass through to the three-argument one, with a
     * null attribute set and a default style of 0.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        setBackgroundColor(Color.parseColor("#F5F5F5"))
        // With no primary constructor, property initializers run right after the super call and
        // before this body, so the lazy delegates already exist here; each addView builds its
        // child on first access.
        addView(content)
        addView(divider)
        addView(faceState)
        addView(recognizeState)
        addView(rerecord)
    }

    val content: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvContent
            textSize = 12f
            setTextColor(context.colorInt(R.color.drarara_black_title))

            // A width of match-constraint with both sides tied to the parent fills the width less
            // 10dp on each side, and the height grows with the text.
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 8.dp
                leftMargin = 10.dp
                rightMargin = 10.dp
            }
        }
    }

    private val divider: View by lazy {
        View(context).apply {
            id = R.id.divider
            setBackgroundColor(Color.parseColor("#FFDDDDDD"))
            // Tied to the bottom of tvContent, so the 1dp line moves down as the content text
            // wraps onto more lines.
            layoutParams = constraintLayoutParams(matchConstraint, 1.dp) {
                topToBottom = R.id.tvContent
                leftToLeft = parentId
                rightToRight = parentId
                leftMargin = 6.dp
                rightMargin = 6.dp
                topMargin = 8.dp
            }
        }
    }

    val faceState: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvFaceState
            textSize = 11f
            setTextColor(context.colorInt(R.color.drarara_grey_content))

            compoundDrawablePadding = 4.dp
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                context.drawableInt(R.drawable.drarara_ic_fragment_record_audit_checked),
                null,
                null,
                null
            )

            // Being tied to both the divider and the parent bottom, with 8dp margins, makes this
            // row set the card's height below the divider.
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToBottom = R.id.divider
                bottomToBottom = parentId
                leftToLeft = parentId
                topMargin = 8.dp
                bottomMargin = 8.dp
                leftMargin = 16.dp
            }

        }
    }
    val recognizeState: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvRecognizeState
            textSize = 11f
            setTextColor(context.colorInt(R.color.drarara_grey_content))

            compoundDrawablePadding = 4.dp
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                context.drawableInt(R.drawable.drarara_ic_fragment_record_audit_checked),
                null,
                null,
                null
            )

            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToBottom = R.id.divider
                bottomToBottom = parentId
                // Placed to the right of tvFaceState with a 16dp gap, so it shifts as the face
                // label's text gets longer.
                leftToRight = R.id.tvFaceState
                topMargin = 8.dp
                bottomMargin = 8.dp
                leftMargin = 16.dp
            }

        }
    }

    val rerecord: MaterialButton by lazy {
        // A null attribute set means the button starts from its default style, and the lines below
        // then set its stroke, corners and colours by hand.
        MaterialButton(context, null).apply {
            id = R.id.mbRerecord
            textSize = 13f
            strokeColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            strokeWidth = 1.dp
            cornerRadius = 16.dp
            includeFontPadding = false
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            setBackgroundColor(context.colorFromAttr(R.attr.colorOnPrimary))
            setText(R.string.drarara_fragment_record_audit_rerecord)

            // Fixed at 64dp by 38dp and tied to both the divider and the parent bottom, so it sits
            // centred vertically in the band beside the two status labels.
            layoutParams = constraintLayoutParams(64.dp, 38.dp) {
                topToBottom = R.id.divider
                bottomToBottom = parentId
                rightToRight = parentId
                rightMargin = 10.dp
            }

        }

    }
}
