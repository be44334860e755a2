/*
 * Builds a vertical view with a round record button above a centered grey prompt line. The button
 * is a FrameLayout clipped to an oval, with a CircleView background under a column of an icon and
 * a label. Every child is a lazy property, built on first access: the init block touches record
 * and prompt, and building record in turn builds the background, the foreground, the icon and the
 * label. Most colors come from theme attributes, so the button follows the current theme.
 */
package com.drarara.base.ui.transaction

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.*

class RecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(
    context,
    attrs,
    defStyleAttr,
) {
    // Sized by its children, so the 160dp circle background sets its size.
    val record by lazy {
        FrameLayout(context).apply {
            layoutParams = linearLayoutParams(wrapContent, wrapContent)
            clipToOutline = true
            // Clips the record button to a round shape
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The oval uses the view's current bounds, so with a 160dp by 160dp child the
                    // clip is a 160dp circle.
                    outline.setOval(0, 0, view.width, view.height)
                }
            }
            // Add order sets drawing order: the background goes in first, so the icon and label
            // draw on top of it.
            addView(circleBackground)
            addView(recordForeground)
        }
    }

    private val circleBackground by lazy {
        CircleView(context).apply {
            layoutParams = frameLayoutParams(160.dp, 160.dp)
            setCenterColor(context.colorFromAttr(R.attr.colorPrimary))
            setBorderColor(context.colorFromAttr(R.attr.colorOnPrimary))
            setSandwichAlpha(80)
            // A theme-resolved selectable background gives the circle touch feedback.
            setBackgroundResource(context.resourceIdFromAttr(android.R.attr.selectableItemBackground))
        }
    }

    private val recordForeground by lazy {
        LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = frameLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                // Centered in the frame, so the icon and label sit in the middle of the circle.
                gravity = Gravity.CENTER
            }
            setPadding(4.dp, 4.dp, 4.dp, 4.dp)
            addView(icon)
            addView(text)
        }
    }

    private val icon by lazy {
        AppCompatImageView(context, null).apply {
            setPadding(4.dp, 4.dp, 4.dp, 4.dp)
            setImageResource(R.drawable.drarara_ic_item_record)
            layoutParams = linearLayoutParams(
                matchParent,
                wrapContent,
            ) {
                gravity = Gravity.CENTER
            }
        }
    }

    private val text by lazy {
        MaterialTextView(context).apply {
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(context.colorFromAttr(R.attr.colorOnPrimary))
            setText(R.string.drarara_item_video_view_record)
            setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            layoutParams = linearLayoutParams(
                matchParent,
                wrapContent,
            ) {
                gravity = Gravity.CENTER
            }
        }
    }

    private val prompt by lazy {
        MaterialTextView(context).apply {
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            setText(R.string.drarara_item_video_view_prompt)
            layoutParams = linearLayoutParams(
                matchParent,
                wrapContent,
            ) {
                // The top margin separates the prompt from the round button.
                topMargin = 32.dp
            }
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Adding record first places the button above the prompt in the vertical stack.
        addView(record)
        addView(prompt)
    }
}
