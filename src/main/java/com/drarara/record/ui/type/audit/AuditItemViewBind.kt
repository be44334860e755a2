/*
 * Binds audit rows in a multitype RecyclerView list. Each row has a title and a stack of node
 * views, one per entry in the item's list. onCreateViewHolder builds an AuditItemView wrapped in
 * AuditViewHolder. onBindViewHolder empties the row's container and rebuilds every node on each
 * bind. A node shows the entry's subtitle, a face check icon, a recognition check icon and a
 * rerecord button. Rerecord clicks are posted on the default EventBus as RERECORD events that
 * carry the node's entry.
 */
package com.drarara.record.ui.type.audit

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.drarara.base.ui.prompt.PromptLayoutUtils
import com.drarara.data.model.Template
import com.drarara.data.type.TemplateType
import com.drarara.record.R
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.weltevo.base.extension.drawableInt
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.recyclerViewParams
import com.drakeet.multitype.ItemViewDelegate
import org.greenrobot.eventbus.EventBus

class AuditItemViewBind : ItemViewDelegate<AuditItemModel, AuditItemViewBind.AuditViewHolder>() {

    /**
     * Calls the predicate once, at lookup time, and returns the checked drawable when it yields
     * true and the unchecked drawable otherwise.
     */
    private fun Context.getStateIcon(isChecked: () -> Boolean): Drawable {
        val res = if (isChecked()) {
            R.drawable.drarara_ic_fragment_record_audit_checked
        } else {
            R.drawable.drarara_ic_fragment_record_audit_uncheck
        }
        return this.drawableInt(res)
    }

    override fun onBindViewHolder(holder: AuditViewHolder, item: AuditItemModel) {
        with(holder.item) {
            title.setText(item.title)
            val layoutPosition = holder.layoutPosition
            // updateLineHeight receives this row's layout position and the index of the last
            // adapter item, so the line can be sized by where the row sits in the list.
            updateLineHeight(layoutPosition, adapterItems.lastIndex)
            // Holders are recycled, so old node views must be removed first; otherwise each rebind
            // would append another full set of nodes.
            holder.item.content.removeAllViews()
            item.items.forEach { t ->
                val template = t.tip.template
                val faceBuckle = when (template) {
                    is Template.Voice -> template.buckleScore
                    is Template.SignatureVoice -> template.buckleScore
                    is Template.IDCard -> template.buckleScore
                    else -> null
                }
                val faceBuckle2 = if (t.tip.faceIsOpen) {
                    t.tip.faceBuckleScore
                } else {
                    null
                }
                // Signature voice nodes take their recognition result from the second item
                val itemIndex = if (t.tip.template is Template.SignatureVoice) 1 else 0
                AuditNodeItemView(context).apply {
                    content.setText(t.tip.subTitle)
                    faceState.setText(R.string.drarara_fragment_record_audit_recognize_face)
                    faceState.isVisible = t.tip.faceIsOpen
                    // The face icon shows as checked only when the error count is exactly zero; a
                    // count of 2, for example, gives the unchecked icon.
                    val faceErrorCheck = { t.faceRecognizeErrorCount == 0 }
                    faceState.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        content.context.getStateIcon(faceErrorCheck),
                        null,
                        null,
                        null
                    )
                    // This requires t.items to hold a TipItemModel at itemIndex, which is index 1
                    // for signature voice entries and index 0 for all others. The icon shows as
                    // checked only for SUCCEED; a null recognize gives the unchecked icon.
                    val recognizeError = { (t.items[itemIndex] as TipItemModel).recognize?.state == RecognitionState.SUCCEED }
                    recognizeState.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        content.context.getStateIcon(recognizeError),
                        null,
                        null,
                        null
                    )
                    // Only voice, signature voice and ID card templates show the recognition row,
                    // each with its own label; every other type hides it.
                    when (t.tip.templateType) {
                        TemplateType.VOICE, TemplateType.SIGNATURE_VOICE -> {
                            recognizeState.setText(R.string.drarara_fragment_record_audit_recognize_voice)
                            recognizeState.isVisible = true
                        }
                        TemplateType.ID_CARD -> {
                            recognizeState.setText(R.string.drarara_fragment_record_audit_recognize_id_card)
                            recognizeState.isVisible = true
                        }
                        else -> {
                            recognizeState.isVisible = false
                        }
                    }
                    recognizeError()
                    faceErrorCheck()
                    layoutParams = linearLayoutParams(getMatchParent(), getWrapContent()) {
                        topMargin = PromptLayoutUtils.getDpValue(this, "\$this\$linearLayoutParams", 1)
                    }
                    // The lambda captures this node's own entry t, so each button posts the entry
                    // it was built for, with 0 as the third argument.
                    rerecord.onClick { _ ->
                        EventBus.getDefault().post(RecordActionEvent(RecordActionType.RERECORD, t, 0))
                    }
                }.also {
                    content.addView(it)
                    this.content.requestLayout()
                }
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AuditViewHolder {
        return AuditItemView(context).run {
            // The height wraps its content, so the row grows with the number of nodes added at
            // bind time.
            layoutParams = recyclerViewParams(getMatchParent(), getWrapContent())
            AuditViewHolder(this)
        }
    }

    /**
     * The holder exposes the AuditItemView as item, so that bind can reach its title and content
     * container.
     */
    class AuditViewHolder(val item: AuditItemView) : RecyclerView.ViewHolder(item)
}
