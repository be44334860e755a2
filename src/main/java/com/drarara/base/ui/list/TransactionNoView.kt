/*
 * Builds a dialog body entirely in code: a vertical stack of the title, two single-line text
 * inputs, and a row of the negative and positive buttons aligned to the end. The class sets no
 * text, hint, label or listener on any of them. The fields are public so the dialog's owner can
 * fill them in and read the inputs. The outer view has 24dp of padding at the sides, 20dp at the
 * top and 12dp at the bottom, and each row below the title sits 12dp under the one above it.
 */
package com.drarara.base.ui.list

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

/**
 * 输入投保单号对话框的内容：标题、两次输入与确定/取消按钮。
 */
internal class TransactionNoView(context: Context) : LinearLayout(context) {

    val title = MaterialTextView(context).apply {
        textSize = 16F
        setTextColor(context.colorInt(R.color.drarara_black_title))
        layoutParams = linearLayoutParams(matchParent, wrapContent)
    }

    /**
     * Property initialisers run before init, so both inputs already exist when init adds them.
     */
    val firstInput = input()

    val secondInput = input()

    val negativeButton = MaterialButton(context)

    val positiveButton = MaterialButton(context)

    /**
     * Each call returns a new field, so the two inputs share their settings but no state.
     */
    private fun input() = AppCompatEditText(context).apply {
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_TEXT
        layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 12.dp }
    }

    init {
        orientation = VERTICAL
        setPadding(24.dp, 20.dp, 24.dp, 12.dp)
        addView(title)
        addView(firstInput)
        addView(secondInput)
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 12.dp }
            addView(negativeButton)
            // Added last, the positive button sits at the end of the row, 12dp after the negative
            // one.
            addView(positiveButton, linearLayoutParams(wrapContent, wrapContent) { leftMargin = 12.dp })
        })
    }
}
