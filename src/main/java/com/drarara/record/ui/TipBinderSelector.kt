/*
 * Maps each tip's template type to the MultiType item view delegate class that renders it, so one
 * TipWrapModel list can use several layouts. The position argument is ignored; only
 * item.tip.templateType decides. Some types share a binder: credentials, web, text and PDF all use
 * the text binder, signature and PDF signature share the signature binder, and voice and PDF voice
 * share the voice binder.
 */
package com.drarara.record.ui

import com.drarara.data.type.TemplateType
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.ui.type.template.CopyItemViewBind
import com.drarara.record.ui.type.template.FaceIDItemViewBind
import com.drarara.record.ui.type.template.IDCardItemViewBind
import com.drarara.record.ui.type.template.SignResultVoiceItemViewBind
import com.drarara.record.ui.type.template.SignVoiceItemViewBind
import com.drarara.record.ui.type.template.SignatureItemViewBind
import com.drarara.record.ui.type.template.TextItemViewBind
import com.drarara.record.ui.type.template.VoiceItemViewBind

import com.drakeet.multitype.ItemViewDelegate

import kotlin.reflect.KClass

/**
 * Picks the item view binder class for a tip by its template type.
 */
object TipBinderSelector : (Int, TipWrapModel) -> KClass<out ItemViewDelegate<TipWrapModel, *>> {
    override fun invoke(
        position: Int,
        item: TipWrapModel
    ): KClass<out ItemViewDelegate<TipWrapModel, *>> {
        // The when has no else branch, so it must cover every TemplateType value. Adding a new
        // value stops compilation until it is mapped here.
        return when (item.tip.templateType) {
            TemplateType.CREDENTIALS -> TextItemViewBind::class
            TemplateType.WEB -> TextItemViewBind::class
            TemplateType.TEXT -> TextItemViewBind::class
            TemplateType.PDF -> TextItemViewBind::class
            TemplateType.PDF_VOICE -> VoiceItemViewBind::class
            TemplateType.PDF_SIGNATURE -> SignatureItemViewBind::class
            TemplateType.COPY -> CopyItemViewBind::class
            TemplateType.FACE_ID -> FaceIDItemViewBind::class
            TemplateType.ID_CARD -> IDCardItemViewBind::class
            TemplateType.SIGNATURE -> SignatureItemViewBind::class
            TemplateType.VOICE -> VoiceItemViewBind::class
            TemplateType.SIGNATURE_VOICE -> SignVoiceItemViewBind::class
            TemplateType.SIGNATURE_RESULT_VOICE -> SignResultVoiceItemViewBind::class
        }
    }
}
