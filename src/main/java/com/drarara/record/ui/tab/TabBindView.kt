/*
 * Bridges TabModel items to TabItemView rows in a MultiType list: each bind copies the model's
 * text, then its selection state.
 */
package com.drarara.record.ui.tab

import android.content.Context
import com.drakeet.multitype.ViewDelegate

class TabBindView : ViewDelegate<TabModel, TabItemView>() {
    override fun onBindView(view: TabItemView, item: TabModel) {
        with(view) {
            setText(item.text)
            tabSelected = item.tabSelected
        }
    }

    override fun onCreateView(context: Context): TabItemView {
        return TabItemView(context)
    }
}
