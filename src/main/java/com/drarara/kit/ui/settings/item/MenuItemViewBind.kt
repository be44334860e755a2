/*
 * Binds a MenuModel to a 52dp-high MenuItemView in a MultiType list. Rows are recycled, so each
 * bind adds or removes the optional children to match the item. It keeps the order left icon,
 * title, right text, right icon, and passes row clicks to the listener.
 */
package com.drarara.kit.ui.settings.item

import android.content.Context
import coil.load
import com.drakeet.multitype.ViewDelegate
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.recyclerViewParams

class MenuItemViewBind(private val listener: MenuItemClickListener) :
    ViewDelegate<MenuModel, MenuItemView>() {
    override fun onCreateView(context: Context): MenuItemView = MenuItemView(context).apply {
        layoutParams = recyclerViewParams(matchParent, 52.dp)
    }


    override fun onBindView(view: MenuItemView, item: MenuModel) {
        // A remote icon takes precedence over a local one; with neither, the left icon is removed.
        if (item.remoteIcon != null) {
            view.ivLeftIcon.load(item.remoteIcon)
            view.addViewNotContains(view.ivLeftIcon, 0)
        } else if (item.localIcon != null) {
            view.ivLeftIcon.load(item.localIcon)
            view.addViewNotContains(view.ivLeftIcon, 0)
        } else {
            view.removeView(view.ivLeftIcon)
        }

        view.tvTitle.apply {
            text = item.text
            gravity = item.textGravity
        }.let { view.addViewNotContains(it) }

        if (item.rightText != null) {
            view.tvRightText.text = item.rightText
            // Inserting right after the title keeps the text in front of a right icon left
            // attached by an earlier bind.
            view.addViewNotContains(view.tvRightText, view.indexOfChild(view.tvTitle) + 1)
        } else {
            view.removeView(view.tvRightText)
        }

        if (item.rightIcon != null) {
            view.ivRightIcon.load(item.rightIcon)
            view.addViewNotContains(view.ivRightIcon)
        } else {
            view.removeView(view.ivRightIcon)
        }

        // Set on every bind so a recycled row reports the item it shows now.
        view.onClick {
            listener.onClick(item)
        }

    }
}
