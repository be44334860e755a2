/*
 * Shows one local-signature row. The left cell names the signer's role and name. The right box
 * holds either a placeholder icon and label or the loaded signature image. The caller drives it
 * through setTipWrapModel, which fills the title from the tip's template, swaps the box contents
 * depending on whether the indexed item has a signature result, and rebinds the box's click. A tap
 * posts a local-signature action on the default EventBus, but only while that item's check state
 * is HANDLING. Child views are created lazily once and reused on every rebind.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import coil.load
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
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus

class TemplateLocalSignView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Width 0 with weight 1, matching signatureBox's weight, makes the title and the box split the
     * row's leftover width equally.
     */
    private val title by lazy {
        MaterialTextView(context).apply {
            textSize = 13f
            gravity = Gravity.CENTER
            setTextColor(context.colorInt(R.color.drarara_black_content))
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            layoutParams = linearLayoutParams(
                width = 0,
                height = wrapContent
            ) {
                setMargins(8.dp, 8.dp, 8.dp, 8.dp)
                gravity = Gravity.CENTER_VERTICAL
                weight = 1f
            }
        }
    }

    private val signatureBox by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.drarara_shape_fragment_record_signature_local)
            layoutParams = linearLayoutParams(0, wrapContent) {
                topMargin = 8.dp
                bottomMargin = 8.dp
                rightMargin = 16.dp
                weight = 1f
            }
        }
    }

    private val signatureIcon by lazy {
        AppCompatImageView(context, null).apply {
            setImageResource(R.drawable.drarara_ic_fragment_record_title_signature)
            imageTintList = context.colorStateListCompat(R.color.drarara_light_blue)
            layoutParams = linearLayoutParams(16.dp, 16.dp)
        }
    }

    private val signatureTitle by lazy {
        MaterialTextView(context).apply {
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_black_content))
            setText(R.string.drarara_fragment_record_signature_local)
            setPadding(10.dp, 16.dp, 16.dp, 16.dp)
            layoutParams = linearLayoutParams(wrapContent, wrapContent)
        }
    }

    /**
     * The 48dp minimum height keeps the box from collapsing while the image is still empty or
     * loading; FIT_CENTER scales the signature to fit the row width.
     */
    private val signatureResult by lazy {
        AppCompatImageView(context, null).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            minimumHeight = 48.dp
            layoutParams = linearLayoutParams(matchParent, wrapContent)
        }
    }

    /**
     * Only the title and box are attached here; the box stays empty until setSignature fills it on
     * the first bind.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(title)
        addView(signatureBox)
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_signature_box)
    }

    /**
     * Only the three signature template kinds produce a title. Any other template returns early
     * and leaves the previous text in place, which can remain from an earlier bind when the view
     * is reused. The format string receives the role description first, then the name.
     */
    private fun initTitle(model: TemplateSecondTipModel) {
        val template = model.template
        val signRole: String
        val signName: String
        when (template) {
            is Template.Signature -> {
                signRole = template.executeRole.desc
                signName = template.executeName
            }
            is Template.SignatureVoice -> {
                signRole = template.executeRole.desc
                signName = template.executeName
            }
            is Template.PDFSignature -> {
                signRole = template.executeRole.desc
                signName = template.executeName
            }
            else -> return
        }
        val content = context.getString(R.string.drarara_fragment_record_signature_local_format)
        title.text = String.format(content, signRole, signName)
    }

    /**
     * Clearing the box before adding children means the placeholder and the result image never
     * appear together. A null signature shows the icon and label; any other string is loaded into
     * the image through coil.
     */
    private fun setSignature(signature: String?) {
        if (signature == null) {
            signatureBox.removeAllViews()
            signatureBox.addViewNotContains(signatureIcon)
            signatureBox.addViewNotContains(signatureTitle)
        } else {
            signatureBox.removeAllViews()
            signatureBox.addViewNotContains(signatureResult)
            signatureResult.load(signature)
        }
    }

    /**
     * itemIndex must point into item.items at a TipItemModel, otherwise the list access or the
     * cast throws.
     */
    fun setTipWrapModel(item: TipWrapModel, itemIndex: Int) {
        initTitle(item.tip)
        setSignature((item.items[itemIndex] as TipItemModel).signatureResult)
        val model = item.items[itemIndex] as TipItemModel
        // The listener is replaced on each bind. It captures this item's model, so checkState is
        // read when the tap happens, not at bind time.
        signatureBox.onClick {
            // For example, once the item's state changes away from HANDLING, taps post nothing.
            // The event carries the whole wrap and the index so that the receiver can find the
            // item.
            if (model.checkState == CheckState.HANDLING) {
                EventBus.getDefault().post(
                    RecordActionEvent(RecordActionType.LOCAL_SIGNATURE, item, itemIndex)
                )
            }
        }
    }

}
