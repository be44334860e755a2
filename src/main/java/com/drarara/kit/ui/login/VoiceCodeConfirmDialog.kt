/*
 * Shows a confirmation dialog built from an inflated layout with a close icon and a confirm label.
 * Close only dismisses the dialog, while confirm runs positiveCallback first and then dismisses.
 * The callback is set on the instance and is not passed through the arguments.
 */
package com.drarara.kit.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R

class VoiceCodeConfirmDialog : AppCompatDialogFragment() {

    var positiveCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With attachToRoot true, inflate returns the container when one is given and returns the
        // inflated layout only when the container is null. onViewCreated then searches that
        // returned view for the ids.
        return LayoutInflater.from(context)
            .inflate(
                R.layout.app_fragment_login_voice_code_dialog,
                container,
                true
            )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        view.findViewById<AppCompatImageView>(R.id.ivClose)
            .setOnClickListener(::dismissOnClick)
        view.findViewById<MaterialTextView>(R.id.tvConfirm)
            .setOnClickListener(::confirmOnClick)
    }

    /**
     * The View parameter lets this function serve as a View.OnClickListener method reference.
     */
    private fun dismissOnClick(view: View) {
        dismiss()
    }

    private fun confirmOnClick(view: View) {
        positiveCallback?.invoke()
        dismiss()
    }

    companion object {
        fun newInstance(): VoiceCodeConfirmDialog {
            return VoiceCodeConfirmDialog()
        }
    }
}
