/*
 * Bundles a download's state with an optional file and message.
 */
package com.drarara.kit.ui.dialog

import java.io.File

data class DownloadModel(val state: DownloadState, val file: File?, val message: String?)
