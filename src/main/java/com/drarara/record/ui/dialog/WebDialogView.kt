/*
 * Shows a web page in a dialog body under a title bar with a close button, and reports closing
 * through EventBus. setModel stores the WebWrapModel, sets up the X5 web view, loads the URL and
 * registers the "closeDialog" and "switchToNext" bridge handlers. The close button and the
 * companion's static functions mark the current tip link complete, then post a CLOSE or
 * CLOSE_AND_NEXT event. The model field is the shared state: events are posted only while it is
 * non-null, and it is cleared right after, so one page yields at most one close event.
 */
package com.drarara.record.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.smtt.sdk.WebSettings
import com.drarara.base.ui.list.rebut.TipListUtils
import com.drarara.base.ui.web.WebBridgeHandler
import com.drarara.base.ui.web.WebBridgeRouter
import com.drarara.record.R
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.UrlModel
import com.drarara.record.data.model.WebWrapModel
import com.drarara.record.data.type.UrlType
import com.drarara.record.eventbus.DialogActionEvent
import com.drarara.record.eventbus.DialogActionType
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import com.weltevo.jsbridge.handler.CallbackFunction
import com.weltevo.jsbridge.tencent.X5BridgeWebView
import org.greenrobot.eventbus.EventBus

internal class WebDialogView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set by setModel and cleared by close or onSwitchToNext; while it is non-null, no close event
     * has been posted yet for the current page.
     */
    private var model: WebWrapModel? = null

    /**
     * Title bar pinned to the parent's top edge; its id is the anchor for the close button's and
     * the content container's constraints.
     */
    private val title by lazy {
        TemplateTitleView(context).apply {
            id = R.id.templateTitleView
            setTitleTintColor(context.colorInt(R.color.drarara_white))
            setBackgroundColor(context.colorInt(R.color.drarara_light_blue))
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = parentId
                rightToRight = parentId
                topToTop = parentId
            }
        }
    }

    /**
     * Square button whose height matches the title bar through the 1:1 ratio, placed 8dp inside
     * the title's right edge.
     */
    private val close by lazy {
        AppCompatImageButton(context, null).apply {
            setImageResource(R.drawable.drarara_ic_fragment_record_dialog_close)
            setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
            setOnClickListener {
                model?.also {
                    val model = it.tipWrapModel
                    val currentItem =
                        TipListUtils.getHandleItem(model, model.items, "<get-currentItem>") as TipItemModel
                    val urlModel = currentItem.linkModel[it.linkIndex] as UrlModel
                    // tips类型的，关闭时才要触发完成事件
                    if (urlModel.type == UrlType.WEB_TIPS) {
                        completeContent()
                    }
                }
                close()
            }
            imageTintList = ColorStateList.valueOf(context.colorInt(R.color.drarara_white))
            layoutParams = constraintLayoutParams(wrapContent, matchConstraint) {
                topToTop = R.id.templateTitleView
                bottomToBottom = R.id.templateTitleView
                rightToRight = R.id.templateTitleView
                dimensionRatio = "1:1"
                rightMargin = 8.dp
            }
        }
    }

    private val web by lazy {
        X5BridgeWebView(context).apply {
            id = R.id.webView
            overScrollMode = View.OVER_SCROLL_NEVER
            layoutParams = frameLayoutParams(matchParent, matchParent)
        }
    }

    /**
     * Fills the space from the title's bottom down to the parent's bottom, with 4dp padding
     * between the stroke border and the web view.
     */
    private val contentContainer by lazy {
        FrameLayout(context).apply {
            val padding = 4.dp
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.drarara_ic_fragment_record_dialog_stroke_box)
            layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
                leftToLeft = parentId
                rightToRight = parentId
                topToBottom = R.id.templateTitleView
                bottomToBottom = parentId
            }
            addView(web)
        }
    }

    init {
        addView(title)
        addView(close)
        addView(contentContainer)
        // Makes this view consume taps, so they do not reach views beneath the dialog.
        isClickable = true
    }

    /**
     * Marks the link at linkIndex of the current tip item as completed; does nothing once model is
     * null, so calling it after close has no effect.
     */
    private fun completeContent() {
        model?.also {
            val model = it.tipWrapModel
            val currentItem = TipListUtils.getHandleItem(model, model.items, "<get-currentItem>") as TipItemModel
            currentItem.linkCompleted(it.linkIndex)
        }
    }


    /**
     * Wide viewport with overview mode scales the page to the view's width; JavaScript must be on
     * for the registered bridge handlers to be reachable from the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(settings: WebSettings) {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = true
        // 设置支持缩放
        settings.builtInZoomControls = true
        // 隐藏缩放工具
        settings.displayZoomControls = false
        // 禁止文件访问
        settings.allowFileAccess = false
        // 允许JS弹出窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        // 允许加载图片
        settings.loadsImagesAutomatically = true
        // 设置编码
        settings.defaultTextEncodingName = "utf-8"
    }

    /**
     * The event carries the tip wrap model, its handleIndex and this view; nothing is posted when
     * no model is set.
     */
    private fun postDialogEvent(type: DialogActionType) {
        val model = model?.tipWrapModel
        if (null != model) {
            val event = DialogActionEvent(type, model, model.handleIndex, this)
            EventBus.getDefault().post(event)
        }
    }

    /**
     * Clearing model after posting makes repeated closes, such as a button tap after a
     * page-triggered close, post only one CLOSE event.
     */
    fun close() {
        if (null != model) {
            postDialogEvent(DialogActionType.CLOSE)
            model = null
        }
    }

    /**
     * Releases only the web view; model and event state are left unchanged.
     */
    fun destroy() {
        web.destroy()
    }

    /**
     * Each call reapplies the settings, loads the new URL and registers both handler names again
     * on the same web view.
     */
    fun setModel(model: WebWrapModel) {
        this.model = model
        title.setSubtitle(model.webTitle, color = context.colorInt(R.color.drarara_white))
        val settings = web.settings
        initWebView(settings)
        web.loadUrl(model.webUrl)
        web.registerHandler("closeDialog", WebBridgeHandler(this, 1))
        web.registerHandler("switchToNext", WebBridgeRouter(this, 2))
    }

    companion object {
        @JvmStatic
        fun onCloseDialog(view: WebDialogView, data: String?, function: CallbackFunction?) {
            // Marks the link complete whatever its type, unlike the close button, then posts
            // CLOSE.
            view.completeContent()
            view.close()
        }

        @JvmStatic
        fun onSwitchToNext(view: WebDialogView, data: String?, function: CallbackFunction?) {
            view.completeContent()
            // Posts CLOSE_AND_NEXT instead of CLOSE, then clears model directly so a later close
            // posts nothing.
            view.postDialogEvent(DialogActionType.CLOSE_AND_NEXT)
            view.model = null
        }
    }
}
