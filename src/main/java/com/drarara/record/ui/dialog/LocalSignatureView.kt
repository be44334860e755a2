/*
 * Shows a signing page in a bridge-enabled web view below a title bar that has a close button. The
 * child views are created lazily and added in the constructor, and most of them position
 * themselves against R.id.templateTitleView. setLocalSignWrapModel stores the model, loads its
 * encoded URL and registers the "_commitSign" handler. Both that handler and the close button go
 * through close(), which posts a CLOSE DialogActionEvent only once a model has been set.
 */
package com.drarara.record.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.smtt.sdk.WebSettings
import com.drarara.record.R
import com.drarara.record.data.model.LocalSignWrapModel
import com.drarara.record.eventbus.DialogActionEvent
import com.drarara.record.eventbus.DialogActionType
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import com.weltevo.jsbridge.tencent.X5BridgeWebView
import org.greenrobot.eventbus.EventBus

/**
 * 自定义本地签署签到的dialog视图
 *
 */
class LocalSignatureView : ConstraintLayout {

    /** 数据模型 */
    private var model: LocalSignWrapModel? = null
    private var isSigned: Boolean = false

    val title by lazy {
        TemplateTitleView(context).apply {
            id = R.id.templateTitleView
            setTitleTintColor(context.colorInt(R.color.drarara_white))
            setBackgroundColor(context.colorInt(R.color.drarara_light_blue))
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = parentId
                rightToRight = parentId
                bottomToTop = R.id.mbQRCodeSignature
                bottomMargin = 12.dp
            }
        }
    }

    private val close by lazy {
        AppCompatImageButton(context, null).apply {
            setImageResource(R.drawable.drarara_ic_fragment_record_dialog_close)
            setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
            imageTintList = ColorStateList.valueOf(context.colorInt((R.color.drarara_white)))
            onClick {
                close()
            }
            // The height is stretched between the title's top and bottom, and the 1:1 ratio keeps
            // the button square at the title's right edge.
            layoutParams = constraintLayoutParams(wrapContent, matchConstraint) {
                topToTop = R.id.templateTitleView
                bottomToBottom = R.id.templateTitleView
                rightToRight = R.id.templateTitleView
                dimensionRatio = "1:1"
                rightMargin = 8.dp
            }
        }
    }

    private val backgroundBox by lazy {
        View(context).apply {
            setBackgroundResource(R.drawable.drarara_ic_fragment_record_dialog_stroke_box)
            layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
                topToBottom = R.id.templateTitleView
                leftToLeft = parentId
                rightToRight = parentId
                bottomToBottom = parentId
            }
        }
    }

    private val web by lazy {
        X5BridgeWebView(context).apply {
            layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
                leftToLeft = parentId
                rightToRight = parentId
                topToBottom = R.id.templateTitleView
                bottomToBottom = parentId
            }
            // The settings passed here belong to this web view, so the configuration runs once,
            // when the lazy web view is first created.
            initWebView(settings)
        }
    }

    /**
     * 初始化WebView
     */
    private fun initWebView(settings: WebSettings) {
        // A wide viewport together with overview mode lets the page lay out at its own width and
        // start zoomed out to fit.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // JavaScript must stay enabled, or the page could never call the "_commitSign" bridge
        // handler.
        settings.javaScriptEnabled = true
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
    }

    /**
     * Passes null attrs on to the overloaded constructor, which then uses a defStyle of 0.
     */
    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs,
        defStyle) {
        // 添加子视图
        addView(title)
        addView(close)
        addView(backgroundBox)
        // The web view is added last, so it draws above backgroundBox, which fills the same area
        // below the title.
        addView(web)
        // 设置拦截点击事件
        isClickable = true
    }

    /**
     * 关闭弹窗
     */
    fun close() {
        // If setLocalSignWrapModel has not been called yet, nothing is posted and close has no
        // effect.
        model?.let {
            val event = DialogActionEvent(DialogActionType.CLOSE,
                it.tipWrapModel,
                it.tipWrapModel.handleIndex,
                this)
            EventBus.getDefault().post(event)
        }
    }

    /**
     * 设置数据
     */
    fun setLocalSignWrapModel(model: LocalSignWrapModel) {
        this.model = model
        // 设置url展示
        val s = Uri.encode(model.signatureUrl, "-![.:/,%?&=#]")
        web.loadUrl(s)
        // 注册点击事件
        web.registerHandler("_commitSign") { _, _ ->
            // 通过js中的调用关闭弹窗
            isSigned = true
            close()
        }
    }

}
