/*
 * Content of one settings row; only text and textGravity are required.
 */
package com.drarara.kit.ui.settings.item

data class MenuModel(
    val remoteIcon: String? = null,
    val localIcon: Int? = null,
    val text: String,
    val textGravity: Int,
    val rightIcon: Int? = null,
    val rightText: String? = null,
    val webUrl: String? = null
)
