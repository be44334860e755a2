package com.weltevo.base.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar

/**
 * 加载遮罩：a full-size overlay that takes every touch, with a centred progress indicator.
 */
class LoadingView(context: Context) : FrameLayout(context) {

    private val progressBar = ContentLoadingProgressBar(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        visibility = View.GONE
    }

    init {
        isClickable = true
        isFocusable = true
        addView(progressBar)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post { runPendingAction(this) }
    }

    override fun onDetachedFromWindow() {
        progressBar.hide()
        super.onDetachedFromWindow()
    }

    companion object {
        /** The action posted on attach: shows the indicator (it stays hidden for quick loads). */
        @JvmStatic
        fun runPendingAction(view: LoadingView) {
            if (view.isAttachedToWindow) view.progressBar.show()
        }
    }
}
