/*
 * Shows a non-cancelable dialog with a title, an image decoded from a Base64 string, a text field
 * and one or two buttons, and hands the typed text to positiveCallback. newInstance packs every
 * string into the arguments. onCreateView reads them back while building a GraphView and decodes
 * the image off the main thread. onResume and onConfigurationChanged size the window by
 * orientation. The callbacks are plain properties set on the instance and are not stored in the
 * arguments.
 */
package com.drarara.kit.ui.login

import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.weltevo.base.extension.onClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GraphDialog : AppCompatDialogFragment() {
    var positiveCallback: ((smsCode: String) -> Unit)? = null
    var negativeCallback: (() -> Unit)? = null

    private lateinit var simpleView: GraphView

    /**
     * Portrait uses the full width, and any other orientation uses half the screen width, so a
     * 2400 px wide screen gives 1200 px. Height always wraps the content. Nothing happens while
     * the dialog has no window.
     */
    private fun setLayout(newConfigOrientation: Int) {
        dialog?.window?.let {
            if (newConfigOrientation == Configuration.ORIENTATION_PORTRAIT) {
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                val width = resources.displayMetrics.widthPixels / 2
                it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        simpleView = GraphView(requireContext())
        val arguments = requireArguments()
        simpleView.title.text = arguments.getString(KEY_TITLE)

        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        // Runs in the view lifecycle scope, so the work is cancelled once the view is destroyed.
        // The bitmap is set on the main thread after withContext returns.
        lifecycleScope.launch {
            val graph = arguments.getString(KEY_GRAPH)
            // Invalid Base64 makes decode throw IllegalArgumentException, which is not caught
            // here. Bytes that are not an image make decodeByteArray return null, which leaves the
            // image empty.
            val decodedImage = withContext(
                context = Dispatchers.IO,
                block = {
                    val decodedString = Base64.decode(graph, Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                }
            )
            simpleView.graph.setImageBitmap(decodedImage)
        }

        simpleView.positiveButton.text = arguments.getString(KEY_POSITIVE_TEXT)
        val negativeText = arguments.getString(KEY_NEGATIVE_TEXT)
        // A null or empty negative text hides the button entirely, which gives a single-button
        // dialog.
        if (negativeText.isNullOrEmpty()) {
            simpleView.negativeButton.visibility = View.GONE
        } else {
            simpleView.negativeButton.visibility = View.VISIBLE
            simpleView.negativeButton.text = arguments.getString(KEY_NEGATIVE_TEXT)
        }

        simpleView.smsCodeEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The confirm button is enabled only while the field holds at least one character.
                // This check runs only when the text is edited.
                simpleView.positiveButton.isEnabled = simpleView.smsCodeEdit.text?.isNotEmpty() == true
            }
        })
        simpleView.negativeButton.onClick {
            negativeCallback?.invoke()
            dismiss()
        }
        simpleView.positiveButton.onClick {
            // A null text becomes an empty string, so the callback never receives null.
            positiveCallback?.invoke(simpleView.smsCodeEdit.text?.toString().orEmpty())
            dismiss()
        }
        return simpleView
    }

    override fun onResume() {
        super.onResume()
        // Set here so that back presses and outside touches cannot close the dialog; only the
        // buttons dismiss it.
        this.isCancelable = false
        setLayout(resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dialog?.let {
            if (it.window != null) {
                setLayout(newConfig.orientation)
            }
        }
    }

    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_GRAPH = "key_graph"
        private const val KEY_POSITIVE_TEXT = "key_positive_text"
        private const val KEY_NEGATIVE_TEXT = "key_negative_text"

        fun newInstance(
            title: String,
            graph: String,
            positiveText: String,
            negativeText: String?
        ): GraphDialog {
            return GraphDialog().apply {
                arguments = bundleOf(
                    KEY_TITLE to title,
                    KEY_GRAPH to graph,
                    KEY_POSITIVE_TEXT to positiveText,
                    KEY_NEGATIVE_TEXT to negativeText
                )
            }
        }
    }
}
