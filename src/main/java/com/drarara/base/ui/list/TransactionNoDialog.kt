/*
 * Shows a non-cancelable dialog in which the user types a number twice, then confirms or cancels.
 * The positive button checks that both entries match and are at least 16 characters long before
 * handing the number to positiveCallback and dismissing; a failed check shows a snackbar and
 * leaves the dialog open. The window is full width in portrait and half the screen width in
 * landscape, applied on resume and again on configuration changes.
 */
package com.drarara.base.ui.list

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.snackBar
import androidx.appcompat.app.AppCompatDialogFragment

class TransactionNoDialog : AppCompatDialogFragment() {

    /**
     * Receives the accepted number as its receiver; both callbacks are plain properties set by the
     * caller and not saved in arguments, so they are null in a fragment the system recreates.
     */
    var positiveCallback: (String.() -> Unit)? = null

    var negativeCallback: (() -> Unit)? = null

    private var transactionNoView: TransactionNoView? = null

    private fun setLayout(orientation: Int) {
        dialog?.window?.let {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                val width = ViewGroup.LayoutParams.MATCH_PARENT
                val height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.setLayout(width, height)
            } else {
                // In landscape the width is half the display width; for example, a 2400-pixel-wide
                // display gives a 1200-pixel dialog.
                val width = resources.displayMetrics.widthPixels / 2
                val height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.setLayout(width, height)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // With cancel disabled, back presses and outside touches cannot close the dialog, so only
        // the two buttons end it.
        isCancelable = false
        setLayout(resources.configuration.orientation)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return TransactionNoView(requireContext()).also { view ->
            view.title.text = "输入投保单号"
            view.positiveButton.text = "确定"
            view.negativeButton.text = "取消"
            view.negativeButton.onClick {
                negativeCallback?.invoke()
                dismiss()
            }
            view.positiveButton.onClick {
                val transactionNo = view.firstInput.text.toString()
                val transactionNo2 = view.secondInput.text.toString()
                // The match is checked first: the same 10 characters typed twice pass this test
                // but fail the length check below.
                if (transactionNo != transactionNo2) {
                    view.snackBar("两次输入的投保单号不一致")
                } else if (transactionNo.length < 16 || transactionNo2.length < 16) {
                    view.snackBar("请输入正确的投保单号")
                } else {
                    positiveCallback?.invoke(transactionNo)
                    dismiss()
                }
            }
            transactionNoView = view
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dialog?.window?.let {
            setLayout(newConfig.orientation)
        }
    }

    companion object {

        fun newInstance(): TransactionNoDialog {
            return TransactionNoDialog()
        }
    }
}
