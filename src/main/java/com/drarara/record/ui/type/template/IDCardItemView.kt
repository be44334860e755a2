/*
 * Renders one ID-card step of a list as a title plus a text block, and puts either a capture view
 * or a recognition-result view inside the text block. Which one appears depends on the current
 * item's recognition state, its location type and the template's executing role. setTipWrapModel
 * is the entry point and stores the item. A layout-change listener, registered only while the view
 * is attached, reads that stored item to post scroll offsets on the EventBus. The capture and
 * result views are built lazily, and each path that adds one first removes the other.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.drarara.data.model.Template
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.record.R
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.IDCardCaptureView
import com.drarara.record.ui.type.view.IDCardResultView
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

class IDCardItemView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set by setTipWrapModel and cleared on detach; while null, layout changes post no scroll
     * event.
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
     * Constrained to R.id.llContainer on top, left and right with zero width, so it spans that
     * container's width with an 8dp gap above.
     */
    private val captureView by lazy {
        IDCardCaptureView(context).apply {
            layoutParams = constraintLayoutParams(getMatchConstraint(), getWrapContent()) {
                topToTop = R.id.llContainer
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topMargin = 8.dp
            }
        }
    }
    private val idCardResultView by lazy {
        IDCardResultView(context).apply {
            layoutParams = constraintLayoutParams(getMatchConstraint(), getWrapContent()) {
                topToTop = R.id.llContainer
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topMargin = 8.dp
            }
        }
    }

    /**
     * -1 means no tip has been laid out yet, so the first layout always counts as a new tip.
     */
    private var currentTipId = -1

    // Forwards the new and old bottom edges of this view to the scroll handling.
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

    /**
     * A new tip posts the negated bottom, while the same tip posts only when it grows. For
     * example, a new tip at bottom 600 posts -600. If that tip then grows from 600 to 680, it
     * posts 680, the new bottom rather than the 80 difference. Shrinking or staying the same size
     * posts nothing.
     */
    private fun handleLayoutChangeListener(item: TipWrapModel, bottom: Int, oldBottom: Int) {
        if (currentTipId != item.tip.id) {
            postScrollEvent(-bottom)
        } else {
            if (bottom - oldBottom > 0) {
                postScrollEvent(bottom)
            }
        }
        currentTipId = item.tip.id
    }

    private fun loadResultView(item: TipWrapModel) {
        // Removing the capture view first keeps at most one of the two extra views inside
        // textView.
        textView.removeView(captureView)
        textView.addViewNotContains(idCardResultView)

        idCardResultView.setTipWrapModel(item, 0)
    }

    private fun loadSnapshotView(item: TipWrapModel) {
        textView.removeView(idCardResultView)
        textView.addViewNotContains(captureView)

        captureView.setTipWrapModel(item, 0)
    }

    /**
     * true shows the recognition result, and false shows the capture view.
     */
    private fun loadView(isSelf: Boolean, item: TipWrapModel) {
        if (isSelf) {
            loadResultView(item)
        } else {
            loadSnapshotView(item)
        }
    }

    private fun postScrollEvent(offset: Int) {
        EventBus.getDefault().post(RecordScrollEvent(offset))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered here and removed on detach, so scroll events are posted only while the view
        // is in a window.
        addOnLayoutChangeListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnLayoutChangeListener(listener)
        item = null
    }

    /**
     * Title and text are refreshed on every call, before the item is stored and the extra view is
     * chosen.
     */
    fun setTipWrapModel(item: TipWrapModel) {
        titleView.setSubtitle(item.tip.subTitle, item.tip.templateDesc)
        textView.setTipWrapModel(item, 0)

        this.item = item
        val tipItemModel = item.currentItem
        val recognize = tipItemModel.recognize
        // With no recognition data, or in WAIT, both extra views are removed and only the title
        // and text remain.
        if (recognize == null) {
            textView.removeView(captureView)
            textView.removeView(idCardResultView)
        } else {
            when (recognize.state) {
                RecognitionState.WAIT -> {
                    textView.removeView(captureView)
                    textView.removeView(idCardResultView)
                }
                RecognitionState.RECOGNIZING -> {
                    val template = item.tip.template
                    // Only an IDCard template supplies executeRole; for any other template this
                    // returns without touching the extra views.
                    if (template !is Template.IDCard) {
                        return
                    }
                    val executeRole = template.executeRole
                    // ALL_TOGETHER always shows the capture view. WITH_POLICYHOLDER shows the
                    // result only for an INSURED role, and WITH_INSURED only for a POLICYHOLDER
                    // role. The last two types show the result for any role except SALESMAN. Other
                    // location types change nothing.
                    when (item.locationType) {
                        LocationType.ALL_TOGETHER -> loadSnapshotView(item)
                        LocationType.WITH_POLICYHOLDER -> loadView(executeRole == RoleType.INSURED, item)
                        LocationType.WITH_INSURED -> loadView(executeRole == RoleType.POLICYHOLDER, item)
                        LocationType.POLICYHOLDER_WITH_INSURED, LocationType.SEPARATE_EACH_OTHER ->
                            loadView(executeRole != RoleType.SALESMAN, item)
                        else -> {
                        }
                    }

                }
                else -> {
                    // Every state other than WAIT and RECOGNIZING shows the result view, whatever
                    // the location type or role.
                    loadResultView(item)
                }
            }
        }
    }

}
