/*
 * Binds TipWrapModel items to FaceIDItemView rows. It uses the same full-width sizing and
 * pass-through binding as the CopyItemView binder, so one model type has two possible row views.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import com.drakeet.multitype.ViewDelegate
import com.drarara.record.data.model.TipWrapModel
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent

class FaceIDItemViewBind : ViewDelegate<TipWrapModel, FaceIDItemView>() {

    override fun onCreateView(context: Context): FaceIDItemView = FaceIDItemView(context).apply {
        layoutParams = recyclerViewParams(matchParent, wrapContent)
    }

    override fun onBindView(view: FaceIDItemView, item: TipWrapModel) {
        // The view reads whatever it needs from the model, and this binder sets nothing itself.
        view.setTipWrapModel(item)
    }
}
