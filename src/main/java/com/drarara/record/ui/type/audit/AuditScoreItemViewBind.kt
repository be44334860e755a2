/*
 * Connects AuditScoreModel items to AuditScoreItemView rows in a multitype list. It creates each
 * row at full width, then on bind colours the icon and sets the label for the score's band.
 */
package com.drarara.record.ui.type.audit

import android.content.Context
import android.content.res.ColorStateList
import com.drakeet.multitype.ViewDelegate
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent

class AuditScoreItemViewBind : ViewDelegate<AuditScoreModel, AuditScoreItemView>() {

    override fun onCreateView(context: Context): AuditScoreItemView = AuditScoreItemView(context).apply {
        layoutParams = recyclerViewParams(matchParent, wrapContent)
    }

    override fun onBindView(view: AuditScoreItemView, item: AuditScoreModel) {
        // Tints the whole drawable with one colour for every state. The shape comes from the
        // drawable and the colour from the score.
        view.scoreView.imageTintList = ColorStateList.valueOf(item.colorInt)
        view.textView.setText(item.titleRes)
    }
}
