/*
 * Suspends while the record view model saves and updates the tip.
 */
package com.drarara.record.ui

internal class SkipDialogTask(private val fragment: RecordFragment) {

    suspend fun run() {
        fragment.recordViewModel.saveAndUpdateTip()
    }
}
