/*
 * A confirm dialog fragment made through newInstance, which stores the texts and layout id in the
 * arguments Bundle so they survive recreation. onCreateView reads them back, fills the four views,
 * and wires each button to run its callback and then dismiss. Attach callbacks through the setters
 * after newInstance and before the user can tap.
 */
package com.weltevo.base.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import com.drarara.base.R
import com.weltevo.base.extension.onClick

/**
 * 通用提示对话框：标题、内容、确认与取消按钮。The layout must hold tvTitle, tvMessage,
 * mbPositive and mbNegative. Only the buttons close it.
 */
class SimpleDialog : AppCompatDialogFragment() {
    /** Plain properties: after the system recreates the dialog they are null and the buttons only dismiss. */
    private var positiveCallback: (() -> Unit)? = null
    private var negativeCallback: (() -> Unit)? = null

    fun setPositiveCallback(callback: () -> Unit) {
        positiveCallback = callback
    }

    fun setNegativeCallback(callback: () -> Unit) {
        negativeCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the flag is in place before the dialog is built. While it is false,
        // back presses and outside touches do nothing.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws unless the fragment was created by newInstance or otherwise given arguments.
        val arguments = requireArguments()
        // The caller supplies the layout, so each screen can style the dialog. requireViewById
        // below throws IllegalArgumentException if any of the four ids is missing.
        val view = inflater.inflate(arguments.getInt(KEY_LAYOUT_ID), container, false)
        ViewCompat.requireViewById<TextView>(view, R.id.tvTitle).text = arguments.getString(KEY_TITLE)
        ViewCompat.requireViewById<TextView>(view, R.id.tvMessage).text = arguments.getString(KEY_MESSAGE)
        ViewCompat.requireViewById<TextView>(view, R.id.mbPositive).apply {
            text = arguments.getString(KEY_POSITIVE)
            onClick {
                // The callback runs before dismiss, while the fragment is still added.
                positiveCallback?.invoke()
                dismiss()
            }
        }
        ViewCompat.requireViewById<TextView>(view, R.id.mbNegative).apply {
            val negative = arguments.getString(KEY_NEGATIVE)
            // A null or empty negative text hides that button.
            visibility = if (negative.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = negative
            onClick {
                negativeCallback?.invoke()
                dismiss()
            }
        }
        return view
    }

    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_MESSAGE = "key_message"
        private const val KEY_POSITIVE = "key_positive"
        private const val KEY_NEGATIVE = "key_negative"
        private const val KEY_LAYOUT_ID = "key_layout_id"

        fun newInstance(
            title: String,
            message: String,
            positiveButtonHint: String,
            negativeButtonHint: String?,
            @LayoutRes layoutId: Int
        ): SimpleDialog = SimpleDialog().apply {
            // A null negativeButtonHint is stored as a null String and read back as null, which
            // hides the negative button.
            arguments = bundleOf(
                KEY_TITLE to title,
                KEY_MESSAGE to message,
                KEY_POSITIVE to positiveButtonHint,
                KEY_NEGATIVE to negativeButtonHint,
                KEY_LAYOUT_ID to layoutId
            )
        }
    }
}
