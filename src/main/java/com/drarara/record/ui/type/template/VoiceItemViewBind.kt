/*
 * Connects TipWrapModel items to VoiceItemView rows in a multitype list: onCreateView builds each
 * view at full width with wrap-content height for a RecyclerView, and onBindView passes every item
 * to setTipWrapModel, which fills the view.
 */
package com.drarara.record.ui.type.template

import android.content.Context

import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.recyclerViewParams

import com.drakeet.multitype.ViewDelegate as ItemBinder

class VoiceItemViewBind : ItemBinder<TipWrapModel, VoiceItemView>() {

    override fun onBindView(view: VoiceItemView, item: TipWrapModel) {
        view.setTipWrapModel(item)
    }

    override fun onCreateView(context: Context): VoiceItemView {
        val view = VoiceItemView(context)
        view.layoutParams =
            view.recyclerViewParams(view.getMatchParent(), view.getWrapContent())
        return view
    }
}
