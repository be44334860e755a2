/*
 * Collects optional upload callbacks for progress, errors, merges, and upload ID or CMS token
 * updates. They are set through the DSL-style functions below and read from the public nullable
 * properties.
 */
package com.drarara.base.upload

import com.drarara.base.upload.model.FileInfo
import com.drarara.data.type.MergeType

class ListenerBuilder {
    /**
     * Each action stays null until its setter runs, and calling a setter again replaces the
     * earlier lambda, so only one callback per event is held.
     */
    var onProgressAction: ((FileInfo, Float) -> Unit)? = null
    var onErrorAction: ((FileInfo, Float, String) -> Unit)? = null
    var onMergeAction: ((FileInfo, type: MergeType) -> Unit)? = null
    var updateUploadIdAction: ((FileInfo, String) -> Unit)? = null
    var updateCmsTokenAction: ((FileInfo, String) -> Unit)? = null

    fun onProgress(action: (fileInfo: FileInfo, progress: Float) -> Unit) {
        onProgressAction = action
    }

    fun onError(action: (fileInfo: FileInfo, code: Float, msg: String) -> Unit) {
        onErrorAction = action
    }

    fun updateUploadId(action: (fileInfo: FileInfo, uploadId: String) -> Unit) {
        updateUploadIdAction = action
    }

    fun onMerge(action: (fileInfo: FileInfo, type: MergeType) -> Unit) {
        onMergeAction = action
    }

    fun updateCmsToken(action: (fileInfo: FileInfo, cmsToken: String) -> Unit) {
        updateCmsTokenAction = action
    }
}
