/*
 * Shows one horizontal row with the voice recognition result for a signature step: a title, a
 * status icon, a status text and, after a failure, two action buttons. The constructor attaches
 * only the title, icon and text. Each call to setTipWrapModel restyles the icon and text from the
 * recognition state of the current item, and adds or removes the buttons. Clicking a button posts
 * a RecordActionEvent through EventBus, which carries the same tipWrap and itemIndex that were
 * passed in. All child views are created lazily once per row and are reused across updates.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.load
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.Template
import com.drarara.record.R
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.wrapContent
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * 语音识别结果组件（签名）
 */
class SignVoiceResultView : LinearLayout {

    /**
     * Created on first use and added first in the constructor, so it always sits leftmost.
     */
    private val resultTitle: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            textSize = 13F
            setTextColor(context.colorInt(R.color.drarara_black_content))
            setText(R.string.drarara_fragment_record_voice_result_title)
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                leftMargin = 12.dp
                topMargin = 10.dp
                bottomMargin = 10.dp
            }
        }
    }

    /**
     * A fixed 20dp square; its drawable, background tint and tint mode are rewritten by each
     * recognition state.
     */
    private val resultIcon: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply{
            layoutParams = linearLayoutParams(20.dp, 20.dp){
                topMargin = 8.dp
                bottomMargin = 8.dp
                leftMargin = 8.dp
                rightMargin = 8.dp
            }
        }
    }

    /**
     * Weight 1 lets the text take all remaining width, which pushes any attached buttons to the
     * right end of the row.
     */
    private val resultText: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            textSize = 13F
            layoutParams = linearLayoutParams(wrapContent, wrapContent){
                topMargin = 10.dp
                bottomMargin = 10.dp
                weight = 1F
            }
        }
    }

    /**
     * Not attached in the constructor; it joins the row only in the FAILED branch, and its 12dp
     * left margin separates it from the text.
     */
    private val retryButton: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            textSize = 13F
            // 文字颜色：按钮主题颜色
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            setText(R.string.drarara_fragment_record_voice_result_retry)
            // 边距：上下6dp，左右10dp（文字到边框距离）
            setPadding(10.dp, 6.dp, 10.dp, 6.dp)
            // 边框圆角
            cornerRadius = 2.dp
            // 边框宽度
            strokeWidth = 1
            // 边框颜色：按钮主题颜色
            strokeColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            // 背景颜色：浅灰色背景
            backgroundTintList = context.colorStateListCompat(R.color.drarara_light_grey_background)
            // 宽度：80dp，高度：40dp，边距：到其他视图距离
            layoutParams = linearLayoutParams(80.dp, 40.dp) {
                leftMargin = 12.dp
                topMargin = 2.dp
                bottomMargin = 2.dp
                rightMargin = 8.dp
            }
        }
    }


    /**
     * Appended after retryButton. It needs no left margin because retryButton's 8dp right margin
     * already gives the gap.
     */
    private val signButton: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            textSize = 13F
            setTextColor(context.colorInt(R.color.drarara_light_blue))
            setText(R.string.drarara_fragment_record_voice_sign_result_retry)
            // 边距：上下6dp，左右10dp（文字到边框距离）
            setPadding(10.dp, 6.dp, 10.dp, 6.dp)
            // 边框圆角
            cornerRadius = 2.dp
            // 边框宽度
            strokeWidth = 1
            // The border uses the same light blue as the text, while retryButton uses the theme's
            // primary color.
            strokeColor = context.colorStateListCompat(R.color.drarara_light_blue)
            // 背景颜色：浅灰色背景
            backgroundTintList = context.colorStateListCompat(R.color.drarara_light_grey_background)
            // 宽度：80dp，高度：40dp，边距：到其他视图距离
            layoutParams = linearLayoutParams(80.dp, 40.dp) {
                topMargin = 2.dp
                bottomMargin = 2.dp
                rightMargin = 8.dp
            }
        }
    }


    /**
     * Both shorter constructors delegate down to the three-argument one, so setup runs once
     * whichever is used.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Every instance gets the same resource id, so a lookup by llResultContainer finds this
        // row.
        id = R.id.llResultContainer
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_item_background)

        // Order here fixes the left-to-right layout; buttons added later always land after the
        // text.
        addView(resultTitle)
        addView(resultIcon)
        addView(resultText)
    }

    /**
     * itemIndex is not used for display; it is only forwarded in the posted events so a handler
     * can tell which item was clicked.
     */
    fun setTipWrapModel(tipWrap: TipWrapModel, itemIndex: Int) {
        val item = tipWrap.currentItem
        // A null recognize value, or any state not listed, falls to the empty branch and leaves
        // the icon, text and buttons exactly as a previous call set them.
        when (item.recognize?.state) {
            RecognitionState.WAIT -> {
                // The same drawable as RECOGNIZING, but loaded with the default loader rather than
                // the GIF-decoding loader built below.
                resultIcon.load(R.drawable.drarara_ic_fragment_record_voice_recognition_recognizing)
                resultIcon.backgroundTintList = context.colorStateListCompat(android.R.color.transparent)
                resultText.setText(R.string.drarara_fragment_record_recognition_voice_wait)
                resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                removeView(retryButton)
                removeView(signButton)
            }
            RecognitionState.RECOGNIZING -> {
                // 识别中图标为动图，需要支持动图解码的加载器
                val imageLoader = ImageLoader.Builder(context)
                    .componentRegistry {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            add(ImageDecoderDecoder(context))
                        } else {
                            add(GifDecoder())
                        }
                    }
                    .build()
                resultIcon.load(R.drawable.drarara_ic_fragment_record_voice_recognition_recognizing, imageLoader)
                resultIcon.backgroundTintList = context.colorStateListCompat(android.R.color.transparent)
                resultText.setText(R.string.drarara_fragment_record_recognition_recognizing)
                resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                removeView(retryButton)
                removeView(signButton)
            }
            RecognitionState.SUCCEED -> {
                resultIcon.load(R.drawable.drarara_ic_fragment_record_voice_recognition_succeed)
                resultIcon.backgroundTintList = context.colorStateListCompat(android.R.color.transparent)

                // Only these four template types carry voiceParam; any other template yields an
                // empty string, so the format still gets an argument.
                val voiceParam = when(val template = tipWrap.tip.template){
                    is Template.Voice -> template.voiceParam
                    is Template.SignatureVoice -> template.voiceParam
                    is Template.PDFVoice -> template.voiceParam
                    is Template.SignatureResultVoice -> template.voiceParam
                    else -> ""
                }
                val resultTextFormat = context.getString(R.string.drarara_fragment_record_recognition_succeed_format)
                // The voiceParam is substituted into the resource format string using the device's
                // default locale.
                resultText.text = resultTextFormat.format(Locale.getDefault(), voiceParam)
                resultText.setTextColor(context.colorInt(R.color.drarara_green))
                removeView(retryButton)
                removeView(signButton)
            }
            RecognitionState.FAILED -> {
                // Only this state tints the icon background with the primary color and switches
                // the tint mode to DST_IN.
                resultIcon.load(R.drawable.drarara_layer_fragment_record_voice_recognition_failed)
                resultIcon.backgroundTintList = context.colorStateListFromAttr(R.attr.colorPrimary)
                resultIcon.backgroundTintMode = PorterDuff.Mode.DST_IN
                resultText.setText(R.string.drarara_fragment_record_recognition_sign_failed)
                resultText.setTextColor(context.colorFromAttr(R.attr.colorPrimary))
                // addView throws if the view already has a parent, so this helper is used when
                // repeated FAILED updates reach an already attached button. Retry is added before
                // sign, which sets their order.
                addViewNotContains(retryButton)
                addViewNotContains(signButton)
            }
            else -> {}
        }
        // A button gets a listener only if it is attached and the item is HANDLING. Otherwise the
        // listener is cleared, so a reused row does not post events for an older tipWrap. Example:
        // FAILED with a different checkState shows both buttons, but clicks do nothing.
        if(indexOfChild(retryButton) != -1 && CheckState.HANDLING == item.checkState){
            retryButton.onClick {
                // Asks subscribers to run voice recognition again for this tipWrap and item.
                EventBus.getDefault().post(RecordActionEvent(RecordActionType.VOICE_RECOGNIZE, tipWrap, itemIndex))
            }
        } else {
            retryButton.setOnClickListener(null)
        }

        // Same rule as retryButton, applied separately, so the two buttons can differ if only one
        // is attached.
        if(indexOfChild(signButton) != -1 && CheckState.HANDLING == item.checkState){
            signButton.onClick {
                // Asks subscribers to start a local signature for this item instead of retrying
                // recognition.
                EventBus.getDefault().post(RecordActionEvent(RecordActionType.LOCAL_SIGNATURE, tipWrap, itemIndex))
            }
        } else {
            signButton.setOnClickListener(null)
        }
    }
}
