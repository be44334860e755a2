package com.drarara.kit.ui.settings.item

import android.content.Context
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.recyclerViewParams
import com.google.android.material.divider.MaterialDivider as a_2
import com.drakeet.multitype.ViewDelegate as l_2

/**
 * Builds a_2 views that fill the row width and wrap their height.
 */
class DividerItemViewBind: l_2<DividerModel, a_2>() {
    override fun onBindView(
        view: a_2,
        item: DividerModel
    ) {
        view.run {
            // Both values are set on every bind, so a reused view never keeps an earlier item's
            // look.
            setDividerThickness(item.height)
            setDividerColor(item.backgroundColor)
        }
    }

    override fun onCreateView(context: Context): a_2 {
        return a_2(context).apply {
            layoutParams = recyclerViewParams(getMatchParent(), getWrapContent())
        }
    }

}
