/*
 * Snapshot of recording UI data. Every field is nullable with a null default, so a model can set
 * only the action, state, tabs or stop mode it changes.
 */
package com.drarara.record.data.model

import com.drarara.record.ui.tab.TabModel
import java.util.ArrayList

data class RecordModel (
    /**
     * 存证的动作，详见 [RecordAction]
     */
    val action: RecordAction? = null,

    /**
     * 存证的统一状态，详见 [RecordState]
     */
    val state: RecordState? = null,

    val tabs : ArrayList<TabModel>? = null,

    val recordStopActionState: RecordStopActionState? = null
)
