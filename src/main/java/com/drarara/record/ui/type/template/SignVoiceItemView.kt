/*
 * Renders one list row for a signature-and-voice tip: a title, a sign area holding either a board
 * signature view or a QR-code signature view, and, once the first sub-item is completed, a voice
 * prompt with an optional recognition result. setTipWrapModel is the only entry point. It picks
 * the sign view from the item's location type and the template's executing role, then stores the
 * item so the layout-change listener can post scroll distances over EventBus. The listener is
 * added on attach and removed on detach, and detaching also clears the stored item.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.Template
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.SignatureType
import com.drarara.record.R
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.TemplateLocalSignView
import com.drarara.record.ui.type.view.TemplateQRCodeSignView
import com.drarara.record.ui.type.view.TemplateTextView
import com.drarara.record.ui.type.view.TemplateTitleView
import com.drarara.record.ui.type.view.VoiceResultView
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

class SignVoiceItemView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        // titleView and signTextView are added once and stay; only voiceTextView is added or
        // removed on each bind.
        orientation = VERTICAL
        2.dp.apply {
            setPadding(this, this, this, this)
        }
        addView(titleView)
        addView(signTextView)
    }

    private val titleView by lazy {
        TemplateTitleView(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                topMargin = 8.dp
            }
        }
    }

    private val signTextView by lazy {
        TemplateTextView(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                topMargin = 8.dp
            }
        }
    }

    /**
     * Built on first use. Its constraints span the width of the view with id llContainer and sit
     * below it, so they only take effect in a ConstraintLayout that holds that id.
     */
    private val templateRemoteSignView by lazy {
        TemplateQRCodeSignView(context).apply {
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topToBottom = R.id.llContainer
                topMargin = 8.dp
            }
        }
    }
    private val templateLocalSignView by lazy {
        TemplateLocalSignView(context).apply {
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topToBottom = R.id.llContainer
                topMargin = 8.dp
            }
        }
    }

    /**
     * Created eagerly but only attached to voiceTextView's text container on a bind whose first
     * sub-item is completed. 13 is the size of the prompt prefix; the rest is enlarged by a span.
     */
    private val voiceText = MaterialTextView(context).apply {
        textSize = 13f
        gravity = Gravity.CENTER
        setTextColor(context.colorFromAttr(R.attr.colorPrimary))
        layoutParams = linearLayoutParams(matchParent, wrapContent) {
            topMargin = 6.dp
        }
    }

    private val voiceResultView = VoiceResultView(context).apply {
        layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
            leftToLeft = R.id.llContainer
            rightToRight = R.id.llContainer
            topToBottom = R.id.llContainer
            topMargin = 8.dp
        }
    }

    private val voiceTextView by lazy {
        TemplateTextView(context).apply {
            layoutParams = linearLayoutParams(matchParent, wrapContent) {
                topMargin = 8.dp
            }
        }
    }

    /**
     * Null before the first bind and after detach, so the layout listener does nothing then.
     */
    private var item: TipWrapModel? = null
    /**
     * Stays -1 until the first layout after a bind; comparing it with the tip id shows whether a
     * recycled row now holds a different tip.
     */
    private var currentTipId = -1

    /**
     * Only the new and old bottom edges are read; all other bounds are ignored.
     */
    private val listener: OnLayoutChangeListener =
        OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            item?.let {
                handleLayoutChangeListener(it, bottom, oldBottom)
            }
        }

    // Scrolls back when a new tip is bound, or follows the view when it grows.
    private fun handleLayoutChangeListener(item: TipWrapModel, bottom: Int, oldBottom: Int) {
        // For example, a row rebound from tip 3 to tip 5 with bottom 400 posts -400. A later
        // growth of the same tip from 400 to 520 posts 520, the new bottom rather than the 120
        // difference. Shrinking or an unchanged size posts nothing.
        if (currentTipId != item.tip.id) {
            postScrollEvent(-bottom)
        } else if (bottom - oldBottom > 0) {
            postScrollEvent(bottom)
        }
        // Updated after the check, so only the first layout after a tip change takes the rewind
        // branch.
        currentTipId = item.tip.id
    }

    private fun loadLocalSignView(item: TipWrapModel) {
        // The other variant is removed first so the sign area shows one signature view, even when
        // a recycled row switches kinds.
        signTextView.removeView(templateRemoteSignView)
        signTextView.addViewNotContains(templateLocalSignView)
        // Index 0 is the tip's signing sub-item; the voice part later binds index 1.
        templateLocalSignView.setTipWrapModel(item, 0)
    }

    private fun loadRemoteSignView(item: TipWrapModel) {
        signTextView.removeView(templateLocalSignView)
        signTextView.addViewNotContains(templateRemoteSignView)
        templateRemoteSignView.setTipWrapModel(item, 0)
    }

    private fun loadSignByType(item: TipWrapModel) {
        val template = item.tip.template
        // The smart cast is needed to read signType.
        if (template !is Template.SignatureVoice) return
        // BOARD uses the local board view; every other signature type uses the QR-code view.
        if (template.signType == SignatureType.BOARD) {
            loadLocalSignView(item)
        } else {
            loadRemoteSignView(item)
        }
    }

    private fun postScrollEvent(dy: Int) {
        EventBus.getDefault().post(RecordScrollEvent(dy))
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
        // Title and text are bound for every template. Other template types return before item is
        // stored.
        titleView.setSubtitle(item.tip.subTitle, item.tip.templateDesc)
        signTextView.setTipWrapModel(item, 0)
        val template = item.tip.template
        if (template !is Template.SignatureVoice) return

        // WITH_POLICYHOLDER with role INSURED, and WITH_INSURED with role POLICYHOLDER, force the
        // board view. The two mixed locations force it for every role except SALESMAN.
        // ALL_TOGETHER and the other cases in those branches defer to signType. Unlisted location
        // types leave the sign area as it was.
        when (item.locationType) {
            LocationType.WITH_POLICYHOLDER -> {
                if (template.executeRole == RoleType.INSURED) {
                    loadLocalSignView(item)
                } else {
                    loadSignByType(item)
                }
            }
            LocationType.WITH_INSURED -> {
                if (template.executeRole == RoleType.POLICYHOLDER) {
                    loadLocalSignView(item)
                } else {
                    loadSignByType(item)
                }
            }
            LocationType.POLICYHOLDER_WITH_INSURED,
            LocationType.SEPARATE_EACH_OTHER -> {
                if (template.executeRole != RoleType.SALESMAN) {
                    loadLocalSignView(item)
                } else {
                    loadSignByType(item)
                }
            }
            LocationType.ALL_TOGETHER -> {
                loadSignByType(item)
            }
            else -> Unit
        }


        this.item = item
        // Whether the first sub-item is completed decides if the voice section is shown at all.
        item.items[0].isItemCompleted.apply {
            if (this) {
                addViewNotContains(voiceTextView)
                voiceTextView.textContainer.addViewNotContains(voiceText)
                voiceTextView.setTipWrapModel(item, 1)
                // Formatted with the executing role's desc and the template's voiceParam in the
                // default locale.
                val spannable: Spannable = SpannableString.valueOf(
                    context.getString(R.string.drarara_fragment_record_voice_format).format(
                        Locale.getDefault(), template.executeRole.desc, template.voiceParam
                    )
                )
                // Characters from index 6 to the end get a 16dp size in pixels, while the first
                // six keep 13. The formatted text must be at least six characters long, or setSpan
                // throws.
                spannable.setSpan(
                    AbsoluteSizeSpan(16.dp), 6, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                voiceText.text = spannable
                // return@apply leaves only this block. For a recognize value that is not
                // VoiceRecognize, the result view keeps whatever state it had.
                item.items[1].recognize.apply {
                    if (this !is Recognize.VoiceRecognize) return@apply
                    // The result stays hidden until the second sub-item's audio state is PLAYED.
                    if (item.items[1].audioPlayState != AudioPlayState.PLAYED) {
                        voiceTextView.removeView(voiceResultView)
                    } else {
                        voiceTextView.addViewNotContains(voiceResultView)
                        voiceResultView.setTipWrapModel(item, 1)
                    }
                }
            } else {
                // Both the result and the whole voice section are removed, so a recycled row does
                // not show another tip's voice prompt.
                voiceTextView.removeView(voiceResultView)
                removeView(voiceTextView)
            }
        }
    }
}
