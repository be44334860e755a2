/*
 * Lists the four states a download can be in, INIT through FAILED.
 */
package com.drarara.kit.ui.dialog

enum class DownloadState { INIT, DOWNLOADING, COMPLETE, FAILED }
