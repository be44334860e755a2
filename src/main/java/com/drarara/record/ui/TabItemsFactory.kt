/*
 * Returns a new, empty, mutable list of tab models on each call.
 */
package com.drarara.record.ui

import com.drarara.record.ui.tab.TabModel

object TabItemsFactory : () -> ArrayList<TabModel> {
    override fun invoke(): ArrayList<TabModel> {
        return ArrayList()
    }
}
