/*
 * A ConstraintLayout row for one signature tip item shows two buttons on the left, one to collect
 * a signature by QR code and one to fetch the signature result. To their right it shows either a
 * prompt naming the executor or an image of the signature, depending on whether the item holds a
 * signature string. setTipWrapModel drives the whole view: it fills the prompt, picks prompt or
 * image, and wires both buttons. The buttons post a RecordActionEvent on the default EventBus only
 * while the item is HANDLING. The constructor attaches the buttons and the prompt, and the image
 * joins only once a signature exists.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.Template
import com.drarara.data.model.TemplateSecondTipModel
import com.drarara.record.R
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus

class TemplateQRCodeSignView :ConstraintLayout {
//收集签名
    private val qrCodeSignature: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            id = R.id.mbQRCodeSignature
            textSize = 13f
            val padding = 8.dp
            setPadding(padding, padding, padding, padding)
            setTextColor(context.colorInt(R.color.drarara_white))
            setText(R.string.drarara_fragment_record_signature_way_qr_code)
            setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
            layoutParams = constraintLayoutParams(
                width = wrapContent,
                height = 44.dp
            ) {
                topToTop = parentId
                bottomToBottom = parentId
                leftToLeft = parentId
                leftMargin = 16.dp
                topMargin = 10.dp
                bottomMargin = 10.dp
            }
        }
    }
//获取签名
    private val obtainSignatureResult: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            id = R.id.mbSignatureResult
            textSize = 13f
            val padding = 8.dp
            setPadding(padding, padding, padding, padding)
            setTextColor(context.colorInt(R.color.drarara_white))
            setText(R.string.drarara_fragment_record_signature_result)
            setBackgroundColor(context.colorInt(R.color.drarara_dark_blue))
            layoutParams = constraintLayoutParams(
                width = wrapContent,
                height = 44.dp
            ) {
                topToTop = R.id.mbQRCodeSignature
                bottomToBottom = R.id.mbQRCodeSignature
                leftToRight = R.id.mbQRCodeSignature
                leftMargin = 12.dp
            }
        }
    }
//本地签名语句
    private val signaturePrompt: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            textSize = 13f
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(context.colorInt(R.color.drarara_black_content))
            val padding = 16.dp
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.drarara_shape_fragment_record_signature_local)
            layoutParams = constraintLayoutParams(
                width = matchConstraint,
                height = wrapContent
            ) {
                topToTop = parentId
                bottomToBottom = parentId
                leftToRight = R.id.mbSignatureResult
                rightToRight = parentId
                topMargin = 8.dp
                bottomMargin = 8.dp
                leftMargin = 12.dp
                rightMargin = 12.dp
            }
        }
    }

    /**
     * Spans the same horizontal range as the prompt but with a 24dp right margin. minimumHeight
     * keeps the framed box visible before an image loads.
     */
    private val signatureResult: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundResource(R.drawable.drarara_shape_fragment_record_pdf_signature_box)
            minimumHeight = 48.dp
            layoutParams = constraintLayoutParams(
                width = matchConstraint,
                height = wrapContent
            ) {
                topToTop = R.id.mbQRCodeSignature
                bottomToBottom = R.id.mbQRCodeSignature
                leftToRight = R.id.mbSignatureResult
                rightToRight = parentId
                topMargin = 8.dp
                bottomMargin = 8.dp
                leftMargin = 12.dp
                rightMargin = 24.dp
            }
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Each constructor ends here. The signature image is deliberately not added, so a fresh view
     * shows the prompt.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(qrCodeSignature)
        addView(obtainSignatureResult)
        addView(signaturePrompt)
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_signature_box)
    }

    /**
     * Only Signature, SignatureVoice and PDFSignature templates give a (name, role description)
     * pair. Any other template returns early and leaves the prompt text from an earlier bind
     * unchanged.
     */
    private fun initTitle(tip: TemplateSecondTipModel) {
        val name = when (val template = tip.template) {
            is Template.Signature -> template.executeName to template.executeRole.desc
            is Template.SignatureVoice -> template.executeName to template.executeRole.desc
            is Template.PDFSignature -> template.executeName to template.executeRole.desc
            else -> return
        }
        val format = context.getString(R.string.drarara_fragment_record_signature_local_format)
        // The role description goes in as the first format argument and the name as the second.
        signaturePrompt.text = String.format(format, name.second, name.first)
    }
    /**
     * The prompt and the image are mutually exclusive. A null signature restores the prompt and a
     * non-null one replaces it with the image. removeView does nothing when the view is not a
     * child, so either branch can run repeatedly.
     */
    private fun setSignature(signature: String?) {
        if (signature == null) {
            removeView(signatureResult)
            addViewNotContains(signaturePrompt)
            return
        }
        removeView(signaturePrompt)
        addViewNotContains(signatureResult)
        // Coil's load takes the string as the image source and fetches it asynchronously.
        signatureResult.load(signature)
    }

    /**
     * Precondition: item.items[itemIndex] must exist and be a TipItemModel. Otherwise the index
     * lookup or the cast throws before anything is bound.
     */
    fun setTipWrapModel(item: TipWrapModel, itemIndex: Int) {
        val model = item.items[itemIndex] as TipItemModel
        initTitle(item.tip)
        setSignature(model.signatureResult)
        // Runs on every bind and overrides the box background set when the image view was created.
        signatureResult.setBackgroundResource(R.drawable.drarara_shape_fragment_record_signature_local)


        qrCodeSignature.onClick {
            // The gate reads model.checkState at click time, not at bind time. A later change to
            // the same model object therefore takes effect without rebinding, and clicks in any
            // other state are ignored.
            if (model.checkState == CheckState.HANDLING){
                RecordActionEvent(
                    RecordActionType.QR_CODE_SIGNATURE,
                    item,
                    itemIndex
                ).also { EventBus.getDefault().post(it) }
            }
        }
        obtainSignatureResult.onClick {
            if (model.checkState == CheckState.HANDLING){
                // The event carries the whole wrap model plus the index so that the subscriber can
                // find this exact item. Only the action type differs from the QR button's event.
                RecordActionEvent(
                    RecordActionType.SIGNATURE_RESULT,
                    item,
                    itemIndex
                ).also { EventBus.getDefault().post(it) }
            }
        }
    }
}
