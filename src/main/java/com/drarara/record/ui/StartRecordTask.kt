/*
 * After a one-second delay, saves a video thumbnail to the view model's thumbnail path.
 */
package com.drarara.record.ui

import kotlinx.coroutines.delay

internal class StartRecordTask(private val fragment: RecordFragment) {

    suspend fun run() {
        delay(1000)
        fragment.mediaManager.saveVideoThumbnail(fragment.recordViewModel.thumbnailPath)
    }
}
