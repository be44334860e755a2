/*
 * Plugs SignResultVoiceItemView into a MultiType adapter. Each view is created full-width with
 * content height, and each bind hands the TipWrapModel to setTipWrapModel.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent
import com.drakeet.multitype.ViewDelegate

class SignResultVoiceItemViewBind : ViewDelegate<TipWrapModel, SignResultVoiceItemView>() {

    override fun onCreateView(context: Context): SignResultVoiceItemView {
        return SignResultVoiceItemView(context).apply {
            layoutParams = recyclerViewParams(matchParent, wrapContent)
        }
    }

    override fun onBindView(view: SignResultVoiceItemView, item: TipWrapModel) {
        view.setTipWrapModel(item)
    }
}
