/*
 * Holds a divider's thickness and color int for DividerItemViewBind.
 */
package com.drarara.kit.ui.settings.item

data class DividerModel(
    val height: Int,
    val backgroundColor: Int
)
