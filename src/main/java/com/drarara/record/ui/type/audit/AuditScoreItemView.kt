/*
 * Builds a list row in code: a light-grey strip, inset by this frame's padding, that centres an
 * icon followed by bold label text. The icon and text views are public so a binder can tint the
 * icon and set the text after construction. All child views are created lazily, and the init
 * block's single access to llContainer is what creates the whole hierarchy.
 */
package com.drarara.record.ui.type.audit

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

class AuditScoreItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The first access, from init, also creates scoreView and textView through addView. Once the
     * constructor finishes, all three views exist and are attached.
     */
    private val llContainer by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER
            layoutParams = frameLayoutParams(matchParent, wrapContent)
            setPadding(16.dp, 5.dp, 16.dp, 5.dp)
            setBackgroundColor(Color.parseColor("#FAFAFA"))
            addView(scoreView)
            addView(textView)
        }
    }

    /**
     * Public so the binder can set its tint for each item.
     */
    val scoreView by lazy {
        AppCompatImageView(context, null).apply {
            setImageResource(R.drawable.drarara_bg_fragment_record_audit_score)
            layoutParams = linearLayoutParams(wrapContent, wrapContent)
        }
    }
    val textView by lazy {
        MaterialTextView(context).apply {
            textSize = 16f
            setTextColor(context.colorInt(R.color.drarara_black_title))
            // Keeps the text view's current typeface family and only adds bold.
            setTypeface(typeface, Typeface.BOLD)
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                leftMargin = 16.dp
            }
        }
    }

    init {
        // The bottom padding is zero, so the only gap between stacked rows is each row's 6dp top
        // padding.
        setPadding(12.dp, 6.dp, 12.dp, 0)

        addView(llContainer)
    }
}
