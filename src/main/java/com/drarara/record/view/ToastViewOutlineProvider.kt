package com.drarara.record.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.weltevo.base.extension.dpFloat

/**
 * Rounded corners for the toast, following its current size.
 */
class ToastViewOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, 4.dpFloat)
    }
}
