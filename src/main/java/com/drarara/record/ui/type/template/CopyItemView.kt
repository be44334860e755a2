package com.drarara.record.ui.type.template

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.Template
import com.drarara.record.R
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.TemplateTextView
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus

/**
 * Renders a copy-type record entry as a ConstraintLayout whose children are all built in code and
 * positioned by view ids rather than by add order. setTipWrapModel fills the views and switches
 * the slot below copyText between a placeholder prompt and the result image. A layout-change
 * listener is registered only while the view is attached, and it turns height changes into
 * RecordScrollEvents.
 */
class CopyItemView : ConstraintLayout {
    /**
     * Set only when the bound tip's template is Template.Copy, and cleared on detach; the layout
     * listener does nothing while it is null.
     */
    private var item: TipWrapModel? = null

    /**
     * Anchored to the parent top; other children constrain to R.id.templateTitleView, so that id
     * must be assigned before layout.
     */
    private val titleView by lazy {
        TemplateTitleView(context).apply {
            id = R.id.templateTitleView
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 8.dp
            }
        }
    }

    /**
     * Placed under the title row via its id; copyText in turn hangs below this view's id.
     */
    private val textView by lazy {
        TemplateTextView(context).apply {
            id = R.id.templateTextView
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToBottom = R.id.templateTitleView
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 8.dp
            }
        }
    }

    /**
     * Constrained only to mbCopyResult's id, so it sits in the same row as that button and stays
     * 16dp to its left.
     */
    private val copyQRCode: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            id = R.id.mbQRCodeCopy
            textSize = 13f
            setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            setTextColor(context.colorInt(R.color.drarara_white))
            setText(R.string.drarara_fragment_record_copy_qr_code)
            setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
            // Sits to the left of the "obtain result" button
            layoutParams = constraintLayoutParams(wrapContent, 44.dp) {
                topToTop = R.id.mbCopyResult
                bottomToBottom = R.id.mbCopyResult
                rightToLeft = R.id.mbCopyResult
                rightMargin = 16.dp
            }
        }
    }

    /**
     * Centred vertically on the title row with its right edge inset 16dp from the title's right
     * edge, so the two buttons overlay the title.
     */
    private val obtainCopyResult: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            id = R.id.mbCopyResult
            textSize = 13f
            setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            setTextColor(context.colorInt(R.color.drarara_white))
            setText(R.string.drarara_fragment_record_copy_result)
            setBackgroundColor(context.colorInt(R.color.drarara_dark_blue))
            // Aligned to the right end of the title row
            layoutParams = constraintLayoutParams(wrapContent, 44.dp) {
                topToTop = R.id.templateTitleView
                bottomToBottom = R.id.templateTitleView
                rightToRight = R.id.templateTitleView
                rightMargin = 16.dp
            }
        }
    }

    /**
     * Holds the template's riskCare text; both copyPrompt and copyResult constrain below its id.
     */
    private val copyText: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvCopyText
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_black_content))
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToBottom = R.id.templateTextView
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 16.dp
                leftMargin = 16.dp
                rightMargin = 12.dp
            }
        }
    }
    /**
     * Placeholder shown while no signature result exists; it occupies the same constraint slot as
     * copyResult, and setTipWrapModel keeps only one of the two attached.
     */
    private val copyPrompt: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 14f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.parseColor("#E2E2E2"))
            setText(R.string.drarara_fragment_record_copy_result_prompt)
            setBackgroundResource(R.drawable.drarara_bg_fragment_record_copy_image_box)
            layoutParams = constraintLayoutParams(matchConstraint, 80.dp) {
                topToBottom = R.id.tvCopyText
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 8.dp
                leftMargin = 16.dp
                rightMargin = 16.dp
            }
        }
    }

    /**
     * Not added in the constructor; it is attached only once a signature result is present, and
     * its 80dp minimum height matches the prompt's fixed height.
     */
    private val copyResult: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            minimumHeight = 80.dp
            setPadding(2.dp, 2.dp, 2.dp, 2.dp)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundResource(R.drawable.drarara_bg_fragment_record_copy_image_box)
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToBottom = R.id.tvCopyText
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 8.dp
                leftMargin = 16.dp
                rightMargin = 16.dp
            }
        }
    }

    /**
     * Forwards only the new and old bottom edges; all other coordinates are ignored.
     */
    private val listener =
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            item?.let { handleLayoutChangeListener(it, bottom, oldBottom) }
        }

    /**
     * Starts at -1, so the first layout after binding counts as a new tip unless a tip id is
     * itself -1; detach does not reset it.
     */
    private var currentTipId = -1

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        setPadding(2.dp, 2.dp, 2.dp, 2.dp)
        // copyResult is left out here, so a fresh view shows the prompt layout until a signature
        // is bound.
        addView(titleView)
        addView(textView)
        addView(copyQRCode)
        addView(obtainCopyResult)
        addView(copyText)
        addView(copyPrompt)
    }

    /**
     * Scrolls back when a new tip is shown, otherwise scrolls along as the view grows.
     */
    private fun handleLayoutChangeListener(model: TipWrapModel, bottom: Int, oldBottom: Int) {
        // A different tip posts the negated bottom, for example bottom 600 gives an offset of
        // -600.
        if (currentTipId != model.tip.id) {
            postScrollEvent(-bottom)
        } else {
            // For the same tip only growth matters: oldBottom 600 and bottom 680 give 80 > 0, and
            // the event then carries 680, the bottom itself rather than the 80 difference.
            // Shrinking or unchanged layouts post nothing.
            val height = bottom - oldBottom
            if (height > 0) {
                postScrollEvent(bottom)
            }
        }
        // Updated after the comparison so that the next layout of the same tip takes the growth
        // branch.
        currentTipId = model.tip.id
    }

    private fun postScrollEvent(offset: Int) {
        EventBus.getDefault().post(RecordScrollEvent(offset))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with removal in onDetachedFromWindow, so the listener is never registered twice
        // across reattachments.
        addOnLayoutChangeListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnLayoutChangeListener(listener)
        // Only stops the layout listener; the button click handlers keep their own captured model.
        item = null
    }

    /**
     * Title and text are refreshed for every template type, but the copy views and click handlers
     * change only for Template.Copy; for any other template the previous item field and handlers
     * stay in place.
     */
    fun setTipWrapModel(item: TipWrapModel) {
        titleView.setSubtitle(item.tip.subTitle, item.tip.templateDesc)
        textView.setTipWrapModel(item, 0)
        val local = item.tip.template
        if (local is Template.Copy) {
            this.item = item
            copyText.text = local.riskCare
            val signature = item.currentItem.signatureResult
            // No signature yet: drop the image and make sure the prompt is attached, so the two
            // never show together.
            if (signature == null) {
                removeView(copyResult)
                addViewNotContains(copyPrompt)
            } else {
                removeView(copyPrompt)
                addViewNotContains(copyResult)
                // Coil loads the signature into the image with FIT_CENTER scaling inside the 2dp
                // padding.
                copyResult.load(signature)
            }

            // The listener is replaced on every bind and captures this call's item, so a click
            // always reads that model's current check state; clicks outside CheckState.HANDLING
            // post nothing.
            copyQRCode.setOnClickListener {
                if (item.currentItem.checkState == CheckState.HANDLING) {
                    EventBus.getDefault().post(
                        RecordActionEvent(
                            RecordActionType.QR_CODE_SIGNATURE,
                            item,
                            0
                        )
                    )
                }
            }

            // Same state gate as the QR button, but it posts SIGNATURE_RESULT so that the result
            // can be fetched for this item.
            obtainCopyResult.setOnClickListener {
                if (item.currentItem.checkState == CheckState.HANDLING) {
                    EventBus.getDefault().post(
                        RecordActionEvent(
                            RecordActionType.SIGNATURE_RESULT,
                            item,
                            0
                        )
                    )
                }
            }
        }
    }
}
