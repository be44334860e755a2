/*
 * Connects TipWrapModel items to SignVoiceItemView in a MultiType adapter. onCreateView builds a
 * full-width, wrap-height row, and onBindView passes the model to setTipWrapModel each time a row
 * is bound, including recycled ones.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent
import com.drakeet.multitype.ViewDelegate

class SignVoiceItemViewBind :
    ViewDelegate<TipWrapModel, SignVoiceItemView>() {
    override fun onBindView(view: SignVoiceItemView, item: TipWrapModel) {
        view.setTipWrapModel(item)
    }

    override fun onCreateView(context: Context): SignVoiceItemView {
        return SignVoiceItemView(context).apply {
            layoutParams = recyclerViewParams(matchParent, wrapContent)
        }
    }
}
