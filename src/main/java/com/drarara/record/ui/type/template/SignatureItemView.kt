/*
 * Shows one signature step as a title, a text block and, inside that text block, either a
 * board-signing view or a QR-code signing view. setTipWrapModel fills the title and text, then
 * picks the signing view from the item's locationType, the template's executeRole and its
 * signType. While the view is attached, a layout listener turns height changes into
 * RecordScrollEvent posts on the default EventBus. The listener keys on the tip id it last saw, so
 * a newly bound tip and later growth each post an event.
 */
package com.drarara.record.ui.type.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.drarara.data.model.Template
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.SignatureType
import com.drarara.record.R
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.eventbus.RecordScrollEvent
import com.drarara.record.ui.type.view.TemplateLocalSignView
import com.drarara.record.ui.type.view.TemplateQRCodeSignView
import com.drarara.record.ui.type.view.TemplateTextView
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus

class SignatureItemView :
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
    /**
     * Built on first use. Its constraint params place it under the view with id llContainer at
     * that view's width, with its bottom pinned to the parent.
     */
    private val localSignView by lazy {
        TemplateLocalSignView(context).apply {
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topToBottom = R.id.llContainer
                bottomToBottom = parentId
                topMargin = 8.dp
                bottomMargin = 2.dp
            }
        }
    }
    /**
     * Placed the same way as localSignView, and resetView removes at most one of the two per call.
     */
    private val remoteSignView by lazy {
        TemplateQRCodeSignView(context).apply {
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = R.id.llContainer
                rightToRight = R.id.llContainer
                topToBottom = R.id.llContainer
                bottomToBottom = parentId
                topMargin = 8.dp
                bottomMargin = 2.dp
            }
        }
    }

    /**
     * Id of the tip last passed to setTipWrapModel, or -1 before any bind. A change in this id is
     * the only thing that triggers resetView.
     */
    private var tipId: Int = -1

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
        // The lazy delegates create titleView and textView here, and both stay for the life of the
        // view; only the signing view is swapped.
        addView(titleView)
        addView(textView)
    }

    /**
     * Removes whichever signing view is attached to textView, checking the board view first, so a
     * row rebound to another tip starts without the old signing view.
     */
    private fun resetView() {
        if (textView.indexOfChild(localSignView) != -1) {
            textView.removeView(localSignView)
        } else if (textView.indexOfChild(remoteSignView) != -1) {
            textView.removeView(remoteSignView)
        }
    }

    /**
     * true forces the board view; false leaves the choice to the template's signType.
     */
    private fun loadSignView(type: Boolean, model: TipWrapModel) {
        if (type) {
            loadLocalSignView(model)
        } else {
            loadSignByType(model)
        }
    }

    /**
     * Only Signature and PDFSignature templates have a signType; any other template returns
     * without adding a view. BOARD selects the board view, and every other type selects the
     * QR-code view.
     */
    private fun loadSignByType(model: TipWrapModel) {
        val signType = model.tip.template.let {
            when (it) {
                is Template.Signature -> {
                    it.signType
                }
                is Template.PDFSignature -> {
                    it.signType
                }
                else -> return
            }
        }
        if (signType == SignatureType.BOARD) {
            loadLocalSignView(model)
        } else {
            loadRemoteSignView(model)
        }
    }

    private fun loadLocalSignView(model: TipWrapModel) {
        // When the same tip is rebound, resetView has not run, so the view may already be a child
        // of textView before its content is refreshed.
        textView.addViewNotContains(localSignView)
        localSignView.setTipWrapModel(model, 0)
    }

    private fun loadRemoteSignView(model: TipWrapModel) {
        textView.addViewNotContains(remoteSignView)
        remoteSignView.setTipWrapModel(model, 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnLayoutChangeListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnLayoutChangeListener(listener)
        // Clearing item makes the listener ignore layouts until the next bind. currentTipId is
        // kept, so rebinding the same tip is treated as growth, not as a new tip.
        item = null
    }

    private var currentTipId = -1
    /**
     * Example: with bottom 300, the first layout after switching from tip 5 to tip 7 posts -300. A
     * later layout from oldBottom 300 to bottom 360 posts 60, and a shrink posts nothing.
     */
    private val listener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            item?.also {
                // A newly bound tip scrolls back by its bottom; a grown one scrolls forward by the growth
                if (currentTipId != it.tip.id) {
                    postScrollEvent(-bottom)
                } else {
                    (bottom - oldBottom).also { bottom ->
                        if (bottom > 0) {
                            postScrollEvent(bottom)
                        }
                    }
                }
                // Recorded after posting, so only the first layout after a tip change counts as
                // new.
                currentTipId = it.tip.id
            }
        }

    private var item: TipWrapModel? = null
    fun setTipWrapModel(item: TipWrapModel) {
        if (tipId != item.tip.id) {
            resetView()
        }
        tipId = item.tip.id
        item.tip.also {
            titleView.setSubtitle(it.subTitle, it.templateDesc)
            textView.setTipWrapModel(item, 0)
            this.item = item
            val executeRole = it.template.let { temp ->
                when (temp) {
                    is Template.Signature -> {
                        temp.executeRole
                    }
                    is Template.PDFSignature -> {
                        temp.executeRole
                    }
                    else -> return
                }
            }
            // WITH_POLICYHOLDER forces the board view only for INSURED, and WITH_INSURED only for
            // POLICYHOLDER. The two separate layouts force it for any role but SALESMAN. Other
            // roles fall back to signType: for example, WITH_POLICYHOLDER with SALESMAN and a
            // non-BOARD signType shows the QR-code view. Unlisted locations add nothing.
            item.locationType.also { locationType ->
                when (locationType) {
                    LocationType.ALL_TOGETHER -> {
                        loadSignByType(item)
                    }
                    LocationType.WITH_POLICYHOLDER -> {
                        loadSignView(executeRole == RoleType.INSURED, item)
                    }
                    LocationType.WITH_INSURED -> {
                        loadSignView(executeRole == RoleType.POLICYHOLDER, item)
                    }
                    LocationType.SEPARATE_EACH_OTHER -> {
                        loadSignView(executeRole != RoleType.SALESMAN, item)
                    }
                    LocationType.POLICYHOLDER_WITH_INSURED -> {
                        loadSignView(executeRole != RoleType.SALESMAN, item)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The height is positive for growth of the row and negative for the bottom of a newly bound
     * tip.
     */
    private fun postScrollEvent(height: Int) {
        EventBus.getDefault().post(RecordScrollEvent(height))
    }

}
