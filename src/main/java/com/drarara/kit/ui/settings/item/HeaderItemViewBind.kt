/*
 * Lets a MultiType list render a UserModel item as the settings header view.
 */
package com.drarara.kit.ui.settings.item

import android.content.Context
import com.drarara.data.model.UserModel
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent
import com.drakeet.multitype.ViewDelegate

class HeaderItemViewBind : ViewDelegate<UserModel, HeaderItemView>() {
    /**
     * Gives each header row the full list width, with height following the header's content.
     */
    override fun onCreateView(context: Context): HeaderItemView =
        HeaderItemView(context).apply {
            layoutParams = recyclerViewParams(matchParent, wrapContent)
        }

    override fun onBindView(
        view: HeaderItemView,
        item: UserModel,
    ) {
        // Every bind refills all texts, refreshing recycled views.
        view.setUser(item)
    }
}
