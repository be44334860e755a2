/*
 * Immutable action payload whose tip model is always required, while the url defaults to null.
 */
package com.drarara.record.eventbus

import com.drarara.record.data.model.TipWrapModel

data class RecordActionEvent(
    val actionType: RecordActionType,
    val tipWrapModel: TipWrapModel,
    val itemIndex: Int,
    val url: String? = null,
)
