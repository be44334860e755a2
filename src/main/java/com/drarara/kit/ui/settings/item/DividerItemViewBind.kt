/*
 * Lets a multitype adapter render DividerModel rows: onCreateView makes one full-width divider per
 * holder, and onBindView restyles it from each item.
 */
package com.drarara.kit.ui.settings.item

import android.content.Context
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.recyclerViewParams
import com.google.android.material.divider.MaterialDivider
import com.drakeet.multitype.ViewDelegate

/**
 * Builds MaterialDivider views that fill the row width and wrap their height.
 */
class DividerItemViewBind: ViewDelegate<DividerModel, MaterialDivider>() {
    override fun onBindView(
        view: MaterialDivider,
        item: DividerModel
    ) {
        // Both values are set on every bind because a recycled view keeps the previous item's
        // thickness and color.
        view.run {
            setDividerThickness(item.height)
            setDividerColor(item.backgroundColor)
        }
    }

    override fun onCreateView(context: Context): MaterialDivider {
        return MaterialDivider(context).apply {
            layoutParams = recyclerViewParams(getMatchParent(), getWrapContent())
        }
    }

}
