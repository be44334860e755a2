/*
 * Single-method callback that receives the MenuModel of a clicked menu entry.
 */
package com.drarara.kit.ui.settings.item

fun interface MenuItemClickListener {
    fun onClick(model: MenuModel)
}
