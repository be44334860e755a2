/*
 * Renders one record tip as a vertical card: a title and text block, plus a signature result and a
 * formatted voice line for signature-result-voice templates, plus a voice result once the audio
 * has played. setTipWrapModel builds the content and stores the model. While the view is attached,
 * a layout-change listener reads that stored model and posts scroll events on the EventBus.
 * Clearing the model on detach silences the listener until the next bind.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.Template
import com.drarara.record.R
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.SignResultView
import com.drarara.record.ui.type.view.SignVoiceResultView
import com.drarara.record.ui.type.view.TemplateTextView
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus
import java.util.Locale

class SignResultVoiceItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView by lazy {
        TemplateTitleView(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                topMargin = 8.dp
            }
        }
    }

    private val signResult by lazy {
        SignResultView(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                topMargin = 8.dp
            }
        }
    }

    private val textView by lazy {
        TemplateTextView(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                topMargin = 8.dp
            }
        }
    }

    private val voiceText by lazy {
        MaterialTextView(context).apply {
            textSize = 13f
            gravity = Gravity.CENTER
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                topMargin = 6.dp
            }
        }
    }

    /**
     * Its constraint params place it below the llContainer view and span that view's width. It is
     * added to textView only under the conditions checked in setTipWrapModel.
     */
    private val voiceResultView by lazy {
        SignVoiceResultView(context).apply {
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topMargin = 8.dp
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topToBottom = R.id.llContainer
            }
        }
    }

    /**
     * This is the latest bound model, read by the layout listener and nulled on detach.
     */
    private var item: TipWrapModel? = null

    init {
        orientation = VERTICAL
        setPadding(2.dp, 2.dp, 2.dp, 2.dp)
        addView(titleView)
        addView(textView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added on attach and removed on detach, so each attached period holds one
        // registration.
        addOnLayoutChangeListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnLayoutChangeListener(listener)
        item = null
    }

    fun setTipWrapModel(item: TipWrapModel) {
        titleView.setSubtitle(item.tip.subTitle, item.tip.templateDesc)
        textView.setTipWrapModel(item, 0)
        this.item = item
        val template = item.tip.template
        if (template is Template.SignatureResultVoice) {
            textView.addTopView(signResult)
            signResult.setTipWrapModel(item)
            textView.textContainer.addViewNotContains(voiceText)
            // The format takes the execute role description, then the voice parameter, formatted
            // with the default locale.
            val voiceFormat = context.getString(R.string.drarara_fragment_record_voice_format)
            val spannable: Spannable = SpannableString.valueOf(
                    voiceFormat.format(Locale.getDefault(), template.executeRole.desc, template.voiceParam)
            )
            // The span sizes everything from index 6 to the end at 16.dp pixels. For example, with
            // a 20-character text, characters 6 through 19 are enlarged.
            spannable.setSpan(AbsoluteSizeSpan(16.dp), 6, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            voiceText.text = spannable
        }
        // The voice result shows only when recognize is non-null, audio has PLAYED and
        // signatureResult is null. For example, a played but already signed item has the view
        // removed, which also clears one left by a recycled bind.
        val currentItem = item.currentItem
        if (currentItem.recognize != null) {
            if (currentItem.audioPlayState == AudioPlayState.PLAYED && currentItem.signatureResult == null) {
                textView.addViewNotContains(voiceResultView)
                voiceResultView.setTipWrapModel(item, 0)
            } else {
                textView.removeView(voiceResultView)
            }
        } else {
            textView.removeView(voiceResultView)
        }
    }

    /**
     * -1 means no tip has been laid out yet, so the first layout takes the new-tip branch.
     */
    private var currentTipId = -1
    /**
     * This is declared after init, so it is only ready after the init block runs. Of the eight
     * parameters, it uses only bottom and oldBottom.
     */
    private val listener = View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
        item?.let {
            handleLayoutChangeListener(it, bottom, oldBottom)
        }
    }

    // A newly shown tip scrolls by its negative bottom; the same tip scrolls only when it grew.
    private fun handleLayoutChangeListener(model: TipWrapModel, bottom: Int, oldBottom: Int) {
        // For example, a new tip with bottom 400 posts -400. The same tip then growing from 400 to
        // 460 posts 460, the full bottom rather than the 60 of growth. Shrinking or unchanged
        // layouts post nothing.
        if (currentTipId != model.tip.id) {
            postScrollEvent(-bottom)
        } else if (bottom - oldBottom > 0) {
            postScrollEvent(bottom)
        }
        currentTipId = model.tip.id
    }

    /**
     * The handler of RecordScrollEvent on the default bus decides how the distance is used.
     */
    private fun postScrollEvent(distance: Int) {
        EventBus.getDefault().post(RecordScrollEvent(distance))
    }
}
