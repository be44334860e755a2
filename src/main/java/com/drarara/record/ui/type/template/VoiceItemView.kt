/*
 * Shows one voice step of a record template as a vertical stack: a title, a text view, a
 * voice-parameter line for Voice and PDFVoice templates, and a result view once recognition exists
 * and audio has played. setTipWrapModel fills these children and remembers the bound item. While
 * attached, a layout-change listener compares each new bottom with the previous one and posts
 * RecordScrollEvent on the default EventBus. Attaching adds that listener and detaching removes it
 * and drops the item, so a detached view posts nothing.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.Template
import com.drarara.record.R
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.TemplateTextView
import com.drarara.record.ui.type.view.TemplateTitleView
import com.drarara.record.ui.type.view.VoiceResultView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.getDp
import com.weltevo.base.extension.getMatchConstraint
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.linearLayoutParams

import org.greenrobot.eventbus.EventBus

import java.util.Locale

/**
 * 语音执行布局
 */
class VoiceItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Children are created lazily; titleView and textView are forced in init, while voiceText and
     * voiceResultView are created only when a bind first needs them.
     */
    private val titleView by lazy {
        TemplateTitleView(context).apply {
            layoutParams = linearLayoutParams(getMatchParent(), getWrapContent()) {
                topMargin = 8.getDp()
            }
        }
    }

    private val textView by lazy {
        TemplateTextView(context).apply {
            layoutParams = linearLayoutParams(getMatchParent(), getWrapContent()) {
                topMargin = 8.getDp()
            }
        }
    }

    private val voiceText by lazy {
        MaterialTextView(context).apply {
            textSize = 13F
            gravity = Gravity.CENTER
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            layoutParams = linearLayoutParams(getMatchParent(), getWrapContent()) {
                topMargin = 6.getDp()
            }
        }
    }

    /**
     * Uses ConstraintLayout params tied to llContainer, matching its left and right edges and
     * sitting 8dp below it.
     */
    private val voiceResultView by lazy {
        VoiceResultView(context).apply {
            layoutParams = constraintLayoutParams(getMatchConstraint(), getWrapContent()) {
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topToBottom = R.id.llContainer
                topMargin = 8.getDp()
            }
        }
    }
    /**
     * Last bound model; null before the first bind and after detach, and while null the listener
     * does nothing.
     */
    private var item: TipWrapModel? = null
    /**
     * Tip id from the last handled layout change; starting at -1 makes the first layout after
     * binding count as a new tip unless that tip's id is itself -1.
     */
    private var currentTipId = -1

    init {
        orientation = VERTICAL
        /* 四周内边距 */
        val padding = 2.getDp()
        setPadding(padding, padding, padding, padding)
        addView(titleView)
        addView(textView)
    }

    private val listener: View.OnLayoutChangeListener =
        View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            item?.let {
                handleLayoutChangeListener(it, bottom, oldBottom)
            }
        }

    /**
     * A tip not seen before posts the negated bottom, e.g. bottom 300 posts -300; the same tip
     * posts the full new bottom only when it grew, e.g. 300 to 420 posts 420, and posts nothing on
     * shrink or no change.
     */
    private fun handleLayoutChangeListener(model: TipWrapModel, bottom: Int, oldBottom: Int) {
        /* 新的节点反向滚动底部高度,同一节点仅在高度增加时滚动 */
        if (currentTipId != model.tip.id) {
            postScrollEvent(-bottom)
        } else {
            if (bottom - oldBottom > 0) {
                postScrollEvent(bottom)
            }
        }
        currentTipId = model.tip.id
    }

    private fun postScrollEvent(i: Int) {
        EventBus.getDefault().post(RecordScrollEvent(i))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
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
        // Voice and PDFVoice are handled identically: voiceText goes inside textView's
        // textContainer and shows the template's executeRole description and voiceParam formatted
        // with the default locale; other templates leave voiceText untouched.
        when (val template = item.tip.template) {
            is Template.Voice -> {
                textView.textContainer.addViewNotContains(voiceText)
                val format = context.getString(R.string.drarara_fragment_record_voice_format)
                val spannable = SpannableString.valueOf(
                    String.format(Locale.getDefault(), format, template.executeRole.desc, template.voiceParam)
                )
                // Sets characters from index 6 to the end to an absolute size of 16.getDp() pixels
                // while the first six keep the 13sp size; the formatted text must have at least
                // six characters or setSpan throws.
                spannable.setSpan(AbsoluteSizeSpan(16.getDp()), 6, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                voiceText.text = spannable
            }
            is Template.PDFVoice -> {
                textView.textContainer.addViewNotContains(voiceText)
                val format = context.getString(R.string.drarara_fragment_record_voice_format)
                val spannable = SpannableString.valueOf(
                    String.format(Locale.getDefault(), format, template.executeRole.desc, template.voiceParam)
                )
                spannable.setSpan(AbsoluteSizeSpan(16.getDp()), 6, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                voiceText.text = spannable
            }
            else -> {}
        }

        // Assumes currentItem is a TipItemModel, otherwise the cast throws; the result view is
        // added only when recognize is non-null and audio is PLAYED, and removed in every other
        // case so a reused view keeps no old result.
        val tipItemModel = item.currentItem as TipItemModel
        if (tipItemModel.recognize != null) {
            if (tipItemModel.audioPlayState == AudioPlayState.PLAYED) {
                textView.addViewNotContains(voiceResultView)
                voiceResultView.setTipWrapModel(item, 0)
            } else {
                textView.removeView(voiceResultView)
            }
        } else {
            textView.removeView(voiceResultView)
        }
    }
}
