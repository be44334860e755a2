/*
 * Lays out the picture-code dialog body as a vertical column: a centred bold title, a 160 × 60 dp
 * image centred horizontally, a single-line input and a row of two equal-width buttons. Every
 * child is a public field for the dialog to fill in and listen to. Apart from the input's hint,
 * nothing here gets text or an image.
 */
package com.drarara.kit.ui.login

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

/**
 * Content of GraphDialog: a title, the picture code, a field for its text and the two buttons.
 * The confirm button starts disabled; the dialog enables it once the field holds text.
 */
class GraphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val title = MaterialTextView(context).apply {
        textSize = 18f
        // Passing the view's current typeface keeps its font family and only adds bold.
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(context.colorInt(R.color.drarara_black_title))
        gravity = Gravity.CENTER
        layoutParams = linearLayoutParams(matchParent, wrapContent)
    }

    val graph = AppCompatImageView(context).apply {
        // FIT_CENTER scales the picture to fit inside the fixed 160 × 60 dp box without cropping
        // and keeps its aspect ratio.
        scaleType = ImageView.ScaleType.FIT_CENTER
        layoutParams = linearLayoutParams(160.dp, 60.dp) {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = 16.dp
        }
    }

    val smsCodeEdit = AppCompatEditText(context).apply {
        hint = "请输入图形验证码"
        // Single-line mode keeps the entry on one line, so Enter does not insert a newline.
        setSingleLine(true)
        setTextColor(context.colorInt(R.color.drarara_black_content))
        layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }
    }

    val negativeButton = MaterialButton(context, null, R.attr.materialButtonOutlinedStyle).apply {
        // Same equal-split row as LogoutView: each button has width 0 and weight 1, with 8 dp on
        // its inner side, giving a 16 dp gap. No label is set here.
        layoutParams = linearLayoutParams(0, wrapContent) { weight = 1f; rightMargin = 8.dp }
    }

    val positiveButton = MaterialButton(context).apply {
        isEnabled = false
        layoutParams = linearLayoutParams(0, wrapContent) { weight = 1f; leftMargin = 8.dp }
    }

    init {
        orientation = VERTICAL
        setPadding(24.dp, 24.dp, 24.dp, 16.dp)
        addView(title)
        addView(graph)
        addView(smsCodeEdit)
        addView(LinearLayout(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }
            addView(negativeButton)
            addView(positiveButton)
        })
    }
}
