/*
 * Immutable screen state: a loading flag and text, optional info and action payloads of one type,
 * and a message.
 */
package com.drarara.data.model

data class UIModel<T>(
    val showLoadingView: Boolean = false,
    val loadingMessage: String? = null,
    val info: T? = null,
    val action: T? = null,
    val message: String? = null
)
