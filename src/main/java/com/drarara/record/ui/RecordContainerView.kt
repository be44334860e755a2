/*
 * Builds a recording screen as one ConstraintLayout: a left column of stacked video previews and a
 * cautions panel, tab and tip pagers, and a bottom toolbar, with a dialog overlay and a toast
 * added only on demand. Every child is created lazily on first access, so the init block decides
 * which views exist from the start. The public add and remove methods change which panels the left
 * column shows, and the other views are positioned by constraints that refer to each other's ids.
 */
package com.drarara.record.ui

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drarara.record.R
import com.drarara.record.view.ToastView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId

class RecordContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 预览列表
     */
    private val previewList: LinearLayout by lazy {
        // Column sized by constraints: it spans from the parent's left edge to the tab pager's
        // left edge and from the top down to the bottom toolbar, with its width capped at 30% of
        // the parent. Creating it also creates salesmanPreview, which is always its first child.
        LinearLayout(context).apply {
            id = R.id.llPreviewList
            orientation = LinearLayout.VERTICAL
            layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
                leftToLeft = parentId
                topToTop = parentId
                bottomToTop = R.id.recordBottomToolView
                rightToLeft = R.id.tabPager
                matchConstraintPercentWidth = 0.3f
                leftMargin = 4.dp
                topMargin = 4.dp
                bottomMargin = 6.dp
            }

            // 展示业务员图像
            addView(salesmanPreview)
        }
    }

    /**
     * 业务员影像预览
     */
    val salesmanPreview: VideoBoxView by lazy {
        // Height 0 with weight 1 makes the visible previews share the column height equally: with
        // salesman, policyholder and insured present, each gets about a third, minus the 4dp gaps.
        VideoBoxView(context).apply {
            clipToOutline = true
            // The outline is recomputed from the view's current size, so the 4dp rounded corners
            // follow resizes, and clipToOutline clips the video content to them.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, 4.dpFloat)
                }
            }
            setBackgroundColor(context.colorInt(R.color.drarara_light_grey))
            layoutParams = linearLayoutParams(matchParent, 0) {
                weight = 1f
            }
        }
    }

    /**
     * 投保人影像预览
     */
    val policyholderPreview: VideoBoxView by lazy {
        VideoBoxView(context).apply {
            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, 4.dpFloat)
                }
            }
            setBackgroundColor(context.colorInt(R.color.drarara_light_grey))
            layoutParams = linearLayoutParams(matchParent, 0) {
                weight = 1f
                // The top margin separates this panel from the one above, which is why the
                // salesman preview, always first, has none.
                topMargin = 4.dp
            }
        }
    }

    /**
     * 被保人影像预览
     */
    val insuredPreview: VideoBoxView by lazy {
        VideoBoxView(context).apply {
            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, 4.dpFloat)
                }
            }
            setBackgroundColor(context.colorInt(R.color.drarara_light_grey))
            layoutParams = linearLayoutParams(matchParent, 0) {
                weight = 1f
                topMargin = 4.dp
            }
        }
    }

    /**
     * 注意事项
     */
    val cautions: CautionsView by lazy {
        CautionsView(context).apply {
            // The id is set here but is not used by any constraint in this class.
            id = R.id.recordCautionsView
            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, 4.dpFloat)
                }
            }
            setBackgroundColor(context.colorInt(R.color.drarara_light_grey))
            layoutParams = linearLayoutParams(matchParent, 0) {
                weight = 1f
                topMargin = 4.dp
            }
        }
    }

    /**
     * tab选项
     */
    val tabPager: RecyclerView by lazy(RecordContainerTabPagerInitializer(this))

    /**
     * tip选项
     */
    val tipPager: RecyclerView by lazy(RecordContainerTipPagerInitializer(this))

    /**
     * 底部工具条
     */
    val bottomTool: RecordBottomToolView by lazy {
        RecordBottomToolView(context).apply {
            id = R.id.recordBottomToolView
            // A fixed 30dp height, spanning from the preview column's left edge to the tab pager's
            // right edge, so it sits under both.
            layoutParams = constraintLayoutParams(matchConstraint, 30.dp) {
                leftToLeft = R.id.llPreviewList
                rightToRight = R.id.tabPager
                bottomToBottom = parentId
                bottomMargin = 4.dp
            }
        }
    }

    /**
     * 用于弹窗展示的view
     */
    private val dialogContainer: FrameLayout by lazy {
        FrameLayout(context).apply {
            // The 2dp elevation draws the dialog above its sibling views. Its constraints cover
            // the area from the tab pager's top-left to the tip pager's bottom and the parent's
            // right edge.
            elevation = 2.dpFloat
            layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
                leftToLeft = R.id.tabPager
                rightToRight = parentId
                topToTop = R.id.tabPager
                bottomToBottom = R.id.tipPager
            }
        }
    }

    /**
     * 用于toast提示
     */
    private val toastView: ToastView by lazy(RecordContainerToastViewInitializer(this))

    init {
        setBackgroundColor(context.colorInt(R.color.drarara_white))
        // Keeps the display awake while this view is visible, so the screen does not dim during
        // recording.
        keepScreenOn = true
        addView(previewList)
        addView(tabPager)
        addView(tipPager)
        addView(bottomTool)
    }

    /**
     * Only the salesman preview's timer is started, and the other previews are left as they are.
     */
    fun startTime() {
        salesmanPreview.startTime()
    }

    /**
     * 添加注意事项部分
     */
    fun addCautionsView() {
        previewList.addViewNotContains(cautions)
    }

    /**
     * 移除投保人预览部分
     */
    fun removePolicyholderPreviewView() {
        // ViewGroup.removeView does nothing if the view is not currently a child, so calling this
        // twice is harmless.
        previewList.removeView(policyholderPreview)
    }

    /**
     * 移除被保人预览部分
     */
    fun removeInsuredPreviewView() {
        previewList.removeView(insuredPreview)
    }

    /**
     * 添加投保人预览部分
     */
    fun addPolicyholderPreviewView() {
        previewList.addViewNotContains(policyholderPreview)
    }

    /**
     * 添加被保人预览部分
     */
    fun addInsuredPreviewView() {
        previewList.addViewNotContains(insuredPreview)
    }

    /**
     * 显示弹窗
     */
    fun showDialogContent(contentView: View, override: Boolean = false) {
        // The overlay is attached only on the first dialog and detached again in hideDialog.
        addViewNotContains(dialogContainer)

        // When override is true, earlier dialog views are cleared so only contentView remains.
        // Otherwise views stack in the FrameLayout, with the newest on top.
        if (override) {
            dialogContainer.removeAllViews()
        }

        dialogContainer.addViewNotContains(contentView)
    }

    /**
     * 隐藏弹窗
     */
    fun hideDialog(view: View? = null) {
        // A given view is removed by itself, and the overlay is dropped only once it has no
        // children left. A null view clears and detaches everything.
        if (view != null) {
            dialogContainer.removeView(view)
            if (dialogContainer.childCount == 0) {
                removeView(dialogContainer)
            }
        } else {
            dialogContainer.removeAllViews()
            removeView(dialogContainer)
        }
    }

    /**
     * 添加尾部toast
     */
    private var toastAddTime = 0L
    fun showToast(message: CharSequence) {
        toastView.showToast(message)
        addViewNotContains(toastView)
        // Each call stamps the latest show time. A delayed check removes the toast only if at
        // least 1950ms have passed since the most recent show. For example, a toast shown at 0 and
        // again at 1000 is not removed at 2000, because only 1000ms have passed, and is removed by
        // the second callback at 3000.
        toastAddTime = System.currentTimeMillis()
        postDelayed({
            if (System.currentTimeMillis() - toastAddTime >= 1950) {
                removeView(toastView)
            }
        }, 2000)
    }

    /**
     * 添加尾部toast
     */
    fun showToast(@StringRes message: Int) {
        // Same timing rule as the CharSequence overload, and both share toastAddTime, so a show
        // from either one postpones the other's removal.
        toastView.showToast(message)
        addViewNotContains(toastView)
        toastAddTime = System.currentTimeMillis()
        postDelayed({
            if (System.currentTimeMillis() - toastAddTime >= 1950) {
                removeView(toastView)
            }
        }, 2000)
    }

}
