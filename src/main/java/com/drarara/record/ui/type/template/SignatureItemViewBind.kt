/*
 * Connects TipWrapModel items to SignatureItemView rows in a multitype list. Each created row
 * fills the list's width and wraps its height, and each bind hands the item to setTipWrapModel.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent
import com.drakeet.multitype.ViewDelegate

class SignatureItemViewBind : ViewDelegate<TipWrapModel, SignatureItemView>() {
    override fun onCreateView(context: Context) = SignatureItemView(context).apply {
        layoutParams = recyclerViewParams(matchParent, wrapContent)
    }

    override fun onBindView(view: SignatureItemView, item: TipWrapModel) {
        view.setTipWrapModel(item)
    }
}
