/*
 * Connects TipWrapModel items to TextItemView rows in a multitype list: onCreateView builds each
 * view at full width with wrap-content height for a RecyclerView, and onBindView passes every
 * bound item to setTipWrapModel.
 */
package com.drarara.record.ui.type.template

import android.content.Context

import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.recyclerViewParams

import com.drakeet.multitype.ViewDelegate as ItemBinder

class TextItemViewBind : ItemBinder<TipWrapModel, TextItemView>() {

    override fun onBindView(view: TextItemView, item: TipWrapModel) {
        view.setTipWrapModel(item)
    }

    override fun onCreateView(context: Context): TextItemView {
        val view = TextItemView(context)
        view.layoutParams =
            view.recyclerViewParams(view.getMatchParent(), view.getWrapContent())
        return view
    }
}
