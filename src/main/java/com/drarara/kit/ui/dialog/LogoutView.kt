/*
 * Builds the logout dialog's body in code as a vertical column: the message, the checkbox, then a
 * horizontal row with cancel on the left and confirm on the right. All four child views are public
 * fields, so callers set text, read state and attach listeners on them directly.
 */
package com.drarara.kit.ui.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

/**
 * Content of LogoutDialog: the message, the "delete user info" choice and the two buttons.
 * The dialog sets the message and reads deleteUserInfo when the positive button is clicked.
 */
class LogoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val content = MaterialTextView(context).apply {
        textSize = 16f
        setTextColor(context.colorInt(R.color.drarara_black_title))
        layoutParams = linearLayoutParams(matchParent, wrapContent)
    }

    val deleteUserInfo = MaterialCheckBox(context).apply {
        text = "删除用户信息"
        setTextColor(context.colorInt(R.color.drarara_black_content))
        layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }
    }

    /**
     * Passing the outlined-button style attribute as defStyleAttr gives cancel the outlined look
     * next to the filled confirm button.
     */
    val negativeButton = MaterialButton(context, null, R.attr.materialButtonOutlinedStyle).apply {
        text = "取消"
        // Width 0 with weight 1 makes the two buttons split the row evenly; the 8 dp margins on
        // their inner sides leave a 16 dp gap between them.
        layoutParams = linearLayoutParams(0, wrapContent) { weight = 1f; rightMargin = 8.dp }
    }

    val positiveButton = MaterialButton(context).apply {
        text = "确定"
        layoutParams = linearLayoutParams(0, wrapContent) { weight = 1f; leftMargin = 8.dp }
    }

    init {
        orientation = VERTICAL
        setPadding(24.dp, 24.dp, 24.dp, 16.dp)
        addView(content)
        addView(deleteUserInfo)
        // The buttons need a horizontal row of their own because this layout is vertical.
        addView(LinearLayout(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }
            addView(negativeButton)
            addView(positiveButton)
        })
    }
}
