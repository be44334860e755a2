/*
 * Builds the audition dialog's content in code: a ConstraintLayout with an icon, a status text and
 * an outlined close button stacked vertically. Each child is created lazily and added in init, and
 * each one is constrained to its neighbours by resource id. The fragment uses the public
 * properties to change the text and icon and to handle the close click.
 */
package com.drarara.kit.ui.settings.voice

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.Coil
import coil.request.ImageRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.resourceIdFromAttr
import com.weltevo.base.extension.wrapContent

class VoiceAuditionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Left and right margin shared by all three children, converted from dp.
     */
    private val sideMargin = 32.dp

    val ivIcon: AppCompatImageView by lazy {
        AppCompatImageView(context).apply {
            id = R.id.ivIcon
            // Loads the drawable through the app-wide Coil loader; the fragment later issues its
            // own request on this view when playback starts.
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context)
                    .data(R.drawable.app_ic_fragment_voice_audition_playing)
                    .target(this).build()
            )
            layoutParams = constraintLayoutParams(48.dp, 48.dp) {
                topToTop = parentId
                // Refers to tvState by id before that view is added; ConstraintLayout resolves the
                // ids at layout time, after init has added every child.
                bottomToTop = R.id.tvState
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 24.dp
                leftMargin = sideMargin
                rightMargin = sideMargin
            }
        }
    }

    val tvState: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvState
            setTextColor(context.colorInt(R.color.drarara_black_content))
            textSize = 16f
            text = "启动中..."
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToBottom = R.id.ivIcon
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 16.dp
                leftMargin = sideMargin
                rightMargin = sideMargin
            }
        }
    }

    val mbClose: MaterialButton by lazy {
        // Passing the outlined-style attribute as defStyleAttr gives the outlined Material look
        // before stroke and corner are customised.
        MaterialButton(context, null, R.attr.materialButtonOutlinedStyle).apply {
            id = R.id.mbClose
            text = "关闭"
            strokeWidth = 1.dp
            strokeColor = context.colorStateListCompat(R.color.drarara_black_content)
            cornerRadius = 4.dp
            setTextColor(context.colorInt(R.color.drarara_black_content))
            layoutParams = constraintLayoutParams(120.dp, wrapContent) {
                topToBottom = R.id.tvState
                bottomToBottom = parentId
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 32.dp
                leftMargin = sideMargin
                rightMargin = sideMargin
                bottomMargin = 16.dp
            }
        }
    }

    // Runs after the lazy delegates above have been set up
    init {
        // Together with the theme's selectableItemBackground this gives the whole view
        // pressed-state feedback.
        isClickable = true
        setBackgroundResource(context.resourceIdFromAttr(android.R.attr.selectableItemBackground))
        // Reading each lazy property here creates the children in icon, text, button order.
        addView(ivIcon)
        addView(tvState)
        addView(mbClose)
    }
}
