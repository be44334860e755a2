/*
 * Shows a plain text step as a title above a text block, with no signing view. Binding fills both
 * from the item's tip. While the view is attached, a layout listener posts RecordScrollEvent on
 * the default EventBus: a negative bottom when a new tip id is laid out, and the positive growth
 * when the same tip gets taller.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.TemplateTextView
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus

class TextItemView :
    LinearLayout {
    private val titleView by lazy {
        TemplateTitleView(context).apply {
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

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(
        context, attrs, defStyleAttr
    ) {
        orientation = VERTICAL
        2.dp.let {
            setPadding(it, it, it, it)
        }
        addView(titleView)
        addView(textView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnLayoutChangeListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnLayoutChangeListener(listener)
        // Clearing item stops scroll events from later layouts until the row is bound again.
        // currentTipId is kept across detach.
        item = null
    }

    private var currentTipId = -1
    private val listener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            item?.also {
                // A newly bound tip scrolls back by its bottom; a grown one scrolls forward by the growth
                if (currentTipId != it.tip.id) {
                    // Example: the first layout of a newly bound tip with bottom 180 posts -180,
                    // and a later layout from 180 to 230 posts 50.
                    postScrollEvent(-bottom)
                } else {
                    (bottom - oldBottom).also { bottom ->
                        if (bottom > 0) {
                            postScrollEvent(bottom)
                        }
                    }
                }
                currentTipId = it.tip.id
            }
        }


    private fun postScrollEvent(height: Int) {
        EventBus.getDefault().post(RecordScrollEvent(height))
    }

    private var item: TipWrapModel? = null
    /**
     * This does no reset by tip id, since there is no child to swap. item is stored last, and the
     * next layout compares its tip id with currentTipId.
     */
    fun setTipWrapModel(item: TipWrapModel) {
        item.tip.also {
            titleView.setSubtitle(it.subTitle, it.templateDesc)
            textView.setTipWrapModel(item, 0)
            this.item = item
        }
    }
}
