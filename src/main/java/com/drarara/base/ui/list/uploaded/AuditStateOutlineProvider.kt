package com.drarara.base.ui.list.uploaded

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.weltevo.base.extension.dpFloat

/**
 * Rounds the audit-state badge by 4dp. The outline is rebuilt from the view's current size, so it
 * follows resizes.
 */
internal class AuditStateOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, 4.dpFloat)
    }
}
