/*
 * Immutable dialog-action payload: the tip model may be null, and the PDF page defaults to null
 * when not given.
 */
package com.drarara.record.eventbus

import android.view.View
import com.drarara.record.data.model.TipWrapModel

data class DialogActionEvent(
    val actionType: DialogActionType,
    val tipWrapModel: TipWrapModel?,
    val itemIndex: Int,
    val dialogView: View,
    val pdfCurrentPage: Int? = null,
)
