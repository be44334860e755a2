/*
 * Shows one record item's voice-recognition result as a horizontal row with a fixed title, a
 * status icon, a status text and, on failure, a retry button. Callers pass a TipWrapModel and an
 * item index to setTipWrapModel. It reads the current item's VoiceRecognize state and restyles the
 * icon and text to match. The retry button is created lazily. Only the FAILED branch attaches it,
 * and WAIT, RECOGNIZING and SUCCEED remove it, so whether it is a child decides if a click handler
 * gets wired. A click posts a RecordActionEvent on the default EventBus rather than calling a
 * listener.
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
import com.drarara.record.data.model.Recognize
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
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/** 结果控件 */
class VoiceResultView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Static label whose text never changes. It is added first in init, so it always sits at the
     * left end of the row.
     */
    private val resultTitle by lazy {
        MaterialTextView(context).also {
            it.setTextSize(13f)
            it.setTextColor(it.context.colorInt(R.color.drarara_black_content))
            it.setText(R.string.drarara_fragment_record_voice_result_title)
            it.layoutParams = it.linearLayoutParams(it.wrapContent, it.wrapContent) {
                leftMargin = 12.dp
                topMargin = 10.dp
                bottomMargin = 10.dp
            }
        }
    }

    /**
     * Status icon fixed at 20×20 dp. Every handled state replaces both its image and its
     * background tint.
     */
    private val resultIcon by lazy {
        AppCompatImageView(context, null).also {
            it.layoutParams = it.linearLayoutParams(20.dp, 20.dp) {
                leftMargin = 8.dp
                topMargin = 8.dp
                bottomMargin = 8.dp
                rightMargin = 8.dp
            }
        }
    }

    /**
     * Weight 1 lets this text take all the width left by the title, icon and optional button,
     * which pushes the button to the right edge.
     */
    private val resultText by lazy {
        MaterialTextView(context).also {
            it.setTextSize(13f)
            it.layoutParams = it.linearLayoutParams(it.wrapContent, it.wrapContent) {
                topMargin = 10.dp
                bottomMargin = 10.dp
                weight = 1f
            }
        }
    }

    /**
     * Fixed 80×40 dp button with a 1 px colorPrimary outline on a light grey tint. It is not added
     * in init, so it appears in the row only after a FAILED state attaches it.
     */
    private val retryButton by lazy {
        MaterialButton(context, null).also {
            it.setTextSize(13f)
            it.setTextColor(it.context.colorFromAttr(R.attr.colorPrimary))
            it.setText(R.string.drarara_fragment_record_voice_result_retry)
            it.setPadding(10.dp, 6.dp, 10.dp, 6.dp)
            it.cornerRadius = 2.dp
            it.strokeWidth = 1
            it.strokeColor = it.context.colorStateListFromAttr(R.attr.colorPrimary)
            it.backgroundTintList = it.context.colorStateListCompat(R.color.drarara_light_grey_background)
            it.layoutParams = it.linearLayoutParams(80.dp, 40.dp) {
                leftMargin = 12.dp
                topMargin = 2.dp
                bottomMargin = 2.dp
                rightMargin = 8.dp
            }
        }
    }

    /**
     * Adding title, icon and text here forces their lazy initializers during construction.
     * retryButton stays unbuilt until setTipWrapModel first refers to it.
     */
    init {
        // Each instance receives this same fixed id.
        this.id = R.id.llResultContainer
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_item_background)
        addView(resultTitle)
        addView(resultIcon)
        addView(resultText)
    }

    /** 设置结果 */
    fun setTipWrapModel(tipWrap: TipWrapModel, itemIndex: Int) {
        // If the current item's recognize is not a VoiceRecognize, the as? cast gives null and run
        // is skipped. The row then keeps its previous look, and the button keeps whatever listener
        // it had.
        val itemModel = tipWrap.currentItem
        (itemModel.recognize as? Recognize.VoiceRecognize)?.run {
            // States other than these four fall to else and change nothing visible, but the
            // listener reset after the when still runs.
            when (state) {
                RecognitionState.WAIT -> {
                    // WAIT and RECOGNIZING use the same drawable. Here it goes through Coil's
                    // default loader, while RECOGNIZING supplies a loader with an animated-image
                    // decoder.
                    val drawable = R.drawable.drarara_ic_fragment_record_voice_recognition_recognizing
                    resultIcon.load(drawable)
                    resultIcon.backgroundTintList = context.colorStateListCompat(android.R.color.transparent)
                    resultText.setText(R.string.drarara_fragment_record_recognition_voice_wait)
                    resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                    // ViewGroup.removeView does nothing for a view that is not a child, so this
                    // line can run on every update whether or not the button is present.
                    removeView(retryButton)
                }
                RecognitionState.RECOGNIZING -> {
                    val drawable = R.drawable.drarara_ic_fragment_record_voice_recognition_recognizing
                    // 动图解码：API 28 及以上使用 ImageDecoder
                    val imageLoader = ImageLoader.Builder(context)
                        .componentRegistry {
                            // ImageDecoder exists only from API 28, so older devices fall back to
                            // Coil's GifDecoder. A new ImageLoader is built on every RECOGNIZING
                            // update.
                            if (Build.VERSION.SDK_INT >= 28) {
                                add(ImageDecoderDecoder(context))
                            } else {
                                add(GifDecoder())
                            }
                        }
                        .build()
                    resultIcon.load(drawable, imageLoader)
                    resultIcon.backgroundTintList = context.colorStateListCompat(android.R.color.transparent)
                    resultText.setText(R.string.drarara_fragment_record_recognition_recognizing)
                    resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                    removeView(retryButton)
                }
                RecognitionState.SUCCEED -> {
                    val drawable = R.drawable.drarara_ic_fragment_record_voice_recognition_succeed
                    resultIcon.load(drawable)
                    resultIcon.backgroundTintList = context.colorStateListCompat(android.R.color.transparent)
                    // Only these three template types carry a voiceParam. Any other template puts
                    // an empty string into the success format.
                    val voiceParam = when (val template = tipWrap.tip.template) {
                        is Template.Voice -> template.voiceParam
                        is Template.SignatureVoice -> template.voiceParam
                        is Template.PDFVoice -> template.voiceParam
                        else -> ""
                    }
                    val successText = String.format(Locale.getDefault(), context.getString(R.string.drarara_fragment_record_recognition_succeed_format), voiceParam)
                    resultText.text = successText
                    resultText.setTextColor(context.colorInt(R.color.drarara_green))
                    removeView(retryButton)
                }
                RecognitionState.FAILED -> {
                    val drawable = R.drawable.drarara_layer_fragment_record_voice_recognition_failed
                    resultIcon.load(drawable)
                    // Unlike the other states, which set a transparent tint, failure tints the
                    // icon background with colorPrimary using DST_IN mode.
                    resultIcon.backgroundTintList = context.colorStateListFromAttr(R.attr.colorPrimary)
                    resultIcon.backgroundTintMode = PorterDuff.Mode.DST_IN
                    // The argument is voiceResult from the VoiceRecognize receiver, not the
                    // template's voiceParam used by SUCCEED.
                    val errorText = String.format(
                        Locale.CHINA,
                        context.getString(R.string.drarara_fragment_record_recognition_failed_format),
                        voiceResult,
                    )
                    resultText.text = errorText
                    resultText.setTextColor(context.colorFromAttr(R.attr.colorPrimary))
                    // Attaching the button here is the only way the check after the when can pass
                    // and wire the click handler.
                    addViewNotContains(retryButton)
                }
                else -> Unit
            }

            // 语音识别按钮 不等于handling 时不初始化点击事件
            retryButton.setOnClickListener(null)
            // The listener is cleared first, so a handler from an earlier call never outlives a
            // state change. indexOfChild returns -1 when the button is not attached. For example,
            // FAILED with checkState HANDLING continues. FAILED with any other check state returns
            // here and leaves a visible button that does nothing when clicked.
            if (indexOfChild(retryButton) == -1 || itemModel.checkState != CheckState.HANDLING) return

            // Only reached when FAILED has attached the retry button and the item is in HANDLING.
            // In any other case the button is left without a click listener. The
            // posted event carries this tipWrap and itemIndex so the handler can find the item to
            // re-run.
            retryButton.onClick { EventBus.getDefault().post(RecordActionEvent(RecordActionType.VOICE_RECOGNIZE, tipWrap, itemIndex)) }
        }
    }
}
