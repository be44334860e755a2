package com.drarara.base.ui.transaction

/**
 * Each on* call replaces any earlier handler; handlers never set stay null.
 */
internal class VideoCallback() {
    var onRecordCallback: (() -> Unit)? = null
    var onDeleteCallback: (() -> Unit)? = null
    var onPlayVideoCallback: (() -> Unit)? = null

    fun onDelete(action: () -> Unit) {
        onDeleteCallback = action
    }

    fun onPlayVideo(action: () -> Unit) {
        onPlayVideoCallback = action
    }

    fun onRecord(action: () -> Unit) {
        onRecordCallback = action
    }
}
