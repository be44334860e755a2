/*
 * Plugs IDCardItemView into a multitype list for TipWrapModel items. Each created view gets
 * full-width, wrap-content RecyclerView params, and each bind passes the item to setTipWrapModel,
 * which picks the extra child view.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.recyclerViewParams
import com.drakeet.multitype.ViewDelegate

class IDCardItemViewBind : ViewDelegate<TipWrapModel, IDCardItemView>() {

    override fun onCreateView(context: Context): IDCardItemView {
        return IDCardItemView(context).apply {
            layoutParams = recyclerViewParams(getMatchParent(), getWrapContent())
        }
    }

    override fun onBindView(view: IDCardItemView, item: TipWrapModel) {
        view.setTipWrapModel(item)
    }

}
