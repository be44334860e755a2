/*
 * Shows a face-ID script item as a vertical stack of title and text, and adds a FaceResultView
 * inside the text view once recognition has left WAIT. While the view is attached, a layout-change
 * listener compares the item's tip id with the one seen last. A new tip posts a RecordScrollEvent
 * with the negated bottom, and a taller layout of the same tip posts the new bottom.
 * setTipWrapModel supplies the item and may be called repeatedly; detaching drops the item, so the
 * listener stays idle until the next call.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.drarara.record.R
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.FaceResultView
import com.drarara.record.ui.type.view.TemplateTextView
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.getMatchConstraint
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.linearLayoutParams
import org.greenrobot.eventbus.EventBus

/**
 * 人脸核身布局：标题、话术，以及核身开始后的采集结果
 */
class FaceIDItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setTipWrapModel runs and again after detach; the layout listener does nothing
     * while it is null.
     */
    private var item: TipWrapModel? = null

    private val titleView by lazy {
        TemplateTitleView(context).apply {
            layoutParams = linearLayoutParams(getMatchParent(), getWrapContent()) {
                topMargin = 8.dp
            }
        }
    }
    private val textView by lazy {
        TemplateTextView(context).apply {
            layoutParams = linearLayoutParams(getMatchParent(), getWrapContent()) {
                topMargin = 8.dp
            }
        }
    }
    /**
     * Created once and reused across calls; constrained below llContainer and to its sides, with
     * an 8 dp gap.
     */
    private val faceResultView by lazy {
        FaceResultView(context).apply {
            layoutParams = constraintLayoutParams(getMatchConstraint(), getWrapContent()) {
                topToBottom = R.id.llContainer
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topMargin = 8.dp
            }
        }
    }

    /**
     * Id of the tip seen at the last layout change; -1 matches no tip.
     */
    private var currentTipId = -1

    /**
     * Only the new and old bottom are used; the other bounds are ignored.
     */
    private val listener = View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
        item?.let {
            handleLayoutChangeListener(it, bottom, oldBottom)
        }
    }

    init {
        val padding = 2.dp
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding, padding, padding)
        addView(titleView)
        addView(textView)
    }

    private fun handleLayoutChangeListener(item: TipWrapModel, bottom: Int, oldBottom: Int) {
        // For example, a switch from tip 3 to tip 4 with bottom 600 posts −600. A relayout of the
        // same tip from bottom 600 to 680 posts 680, while one that shrinks or keeps the bottom
        // posts nothing.
        if (currentTipId != item.tip.id) {
            postScrollEvent(-bottom)
        } else if (bottom - oldBottom > 0) {
            postScrollEvent(bottom)
        }
        // Recorded after the check, so the next layout of the same tip counts as growth rather
        // than as a new tip.
        currentTipId = item.tip.id
    }

    private fun postScrollEvent(offset: Int) {
        EventBus.getDefault().post(RecordScrollEvent(offset))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, matching the removal on detach.
        addOnLayoutChangeListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnLayoutChangeListener(listener)
        // Clearing the item stops scroll events for a view no longer on screen; currentTipId is
        // kept, so after reattaching, the same tip is not treated as new.
        item = null
    }

    fun setTipWrapModel(item: TipWrapModel) {
        titleView.setSubtitle(item.tip.subTitle, item.tip.templateDesc)
        textView.setTipWrapModel(item, 0)
        this.item = item
        val recognize = item.currentItem.recognize
        // The capture row shows once face-ID has started: recognising, failed or succeeded.
        if (recognize is Recognize.FaceIDAuthRecognize && recognize.state != RecognitionState.WAIT) {
            textView.addViewNotContains(faceResultView)
            // Refreshed on every call while shown, so the capture row follows state changes.
            faceResultView.setTipWrapModel(item, 0)
        } else {
            // removeView does nothing when the view is not a child, so this branch can run
            // repeatedly.
            textView.removeView(faceResultView)
        }
    }
}
