/*
 * Shows the result of an ID-card recognition step as a card, with a status icon and label to the
 * left of a divider, and the recognized name, number and a retry button to its right. All six
 * child views are built lazily in code and placed by ConstraintLayout rules that refer to each
 * other's ids, so the ids set in each builder must stay as they are. Callers drive the display
 * through setTipWrapModel. It reads the current item's recognition, chooses icon, label, colours
 * and button visibility for its state, and fills the text fields through setIDCardInfo. A retry
 * tap is not handled here; it posts a RecordActionEvent to the default EventBus.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.load
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus
import java.util.Locale

class IDCardResultView : ConstraintLayout {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_item_background)

        // The lazy delegates are created by property initialization before this body runs, so each
        // addView here builds its child on first access. Positions come from constraints, so this
        // order only sets drawing order.
        addView(resultIcon)
        addView(resultText)
        addView(divider)
        addView(idCardName)
        addView(idCardNumber)
        addView(retryButton)
    }

    /**
     * Fixed 32 by 32 square that heads a vertical chain with resultText. Chain style 2 is
     * ConstraintLayout's packed style, so icon and label stay together as one block between the
     * top and bottom edges.
     */
    private val resultIcon by lazy {
        AppCompatImageView(context).apply {
            id = R.id.ivImage

            layoutParams = constraintLayoutParams(32.dp, 32.dp) {
                topToTop = parentId
                bottomToTop = R.id.tvState
                leftToLeft = parentId
                rightToLeft = R.id.divider
                verticalChainStyle = 2
                leftMargin = 12.dp
                topMargin = 12.dp
                rightMargin = 12.dp
            }
        }
    }

    /**
     * No text colour is set here; every handled state in setTipWrapModel sets one.
     */
    private val resultText by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvState

            textSize = 14f

            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToBottom = R.id.ivImage
                bottomToBottom = parentId
                leftToLeft = parentId
                rightToLeft = R.id.divider
                leftMargin = 12.dp
                rightMargin = 12.dp
                topMargin = 10.dp
                bottomMargin = 12.dp
            }
        }
    }

    /**
     * The divider fills the height less its 6 margins. Both horizontal sides are pinned to the
     * parent with horizontalBias 0.3, so it sits 30 percent across the width. Both columns are
     * constrained to it, so changing the bias resizes them.
     */
    private val divider by lazy {
        View(context).apply {
            id = R.id.divider

            setBackgroundColor(Color.parseColor("#D8D8D8"))

            layoutParams = constraintLayoutParams(1, matchConstraint) {
                topToTop = parentId
                bottomToBottom = parentId
                leftToLeft = parentId
                rightToRight = parentId
                horizontalBias = 0.3f
                topMargin = 6.dp
                bottomMargin = 6.dp
            }
        }
    }

    /**
     * A matchConstraint width fills the space from the divider to the right edge, less the 22
     * margins on each side. It heads a packed chain with idCardNumber.
     */
    private val idCardName by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvIDCardName

            textSize = 13f
            setTextColor(Color.parseColor("#545454"))

            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToTop = parentId
                bottomToTop = R.id.tvIDCardNumber
                leftToRight = R.id.divider
                rightToRight = parentId
                verticalChainStyle = 2
                leftMargin = 22.dp
                topMargin = 12.dp
                rightMargin = 22.dp
            }
        }
    }

    /**
     * The number copies the name's left and right edges, so both lines share one width and wrap
     * alike.
     */
    private val idCardNumber by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvIDCardNumber

            textSize = 13f
            setTextColor(Color.parseColor("#545454"))

            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = R.id.tvIDCardName
                rightToRight = R.id.tvIDCardName
                topToBottom = R.id.tvIDCardName
                topMargin = 8.dp
            }
        }
    }

    /**
     * This button has no id, and no other view is constrained to it. Its left edge lines up with
     * the name text, and it sits below the number, 80 by 40 in size. Its text and stroke use the
     * theme's colorPrimary.
     */
    private val retryButton by lazy {
        MaterialButton(context).apply {
            textSize = 13f
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            setText(R.string.drarara_fragment_record_voice_result_retry)
            setPadding(10.dp, 6.dp, 10.dp, 6.dp)
            cornerRadius = 2.dp
            strokeWidth = 1
            strokeColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            backgroundTintList = context.colorStateListCompat(R.color.drarara_light_grey_background)

            layoutParams = constraintLayoutParams(80.dp, 40.dp) {
                leftToLeft = R.id.tvIDCardName
                topToBottom = R.id.tvIDCardNumber
                bottomToBottom = parentId
                topMargin = 8.dp
                bottomMargin = 6.dp
            }
        }
    }

    /**
     * Each value is formatted into its string resource with the default locale, and empty strings
     * still go through the format. The retry button becomes VISIBLE here, so a caller that wants
     * it hidden must set visibility after this call, as the WAIT, RECOGNIZING and SUCCEED branches
     * do.
     */
    private fun setIDCardInfo(name: String, number: String) {
        idCardName.text =
            String.format(
                Locale.getDefault(),
                context.getString(R.string.drarara_fragment_record_recognition_id_card_name_format),
                name
            )
        idCardNumber.text =
            String.format(
                Locale.getDefault(),
                context.getString(R.string.drarara_fragment_record_recognition_id_card_number_format),
                number
            )
        retryButton.visibility = View.VISIBLE
    }

    fun setTipWrapModel(tipWrap: TipWrapModel, itemIndex: Int) {
        // Returns without touching any view when the current item has no recognition or it is not
        // an IDCardRecognize. In that case the display and click listener from the previous call
        // stay as they were.
        val recognize = tipWrap.currentItem.recognize ?: return

        if (recognize !is Recognize.IDCardRecognize) return

        when (recognize.state) {
            RecognitionState.WAIT -> {
                // WAIT sets the same drawable that RECOGNIZING uses, but directly and without a
                // coil loader.
                resultIcon.setImageResource(R.drawable.drarara_ic_fragment_record_id_card_recognition_recognizing)
                resultIcon.backgroundTintList =
                    context.colorStateListCompat(android.R.color.transparent)
                resultText.setText(R.string.drarara_fragment_record_recognition_wait)
                resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                setIDCardInfo("", "")
                retryButton.visibility = View.INVISIBLE
            }
            RecognitionState.RECOGNIZING -> {
                // The recognizing icon is animated, so it needs a loader that can decode GIFs
                val imageLoader = ImageLoader.Builder(context)
                    .componentRegistry {
                        // The platform ImageDecoder that ImageDecoderDecoder wraps exists only
                        // from API 28, so older devices fall back to coil's GifDecoder.
                        if (Build.VERSION.SDK_INT >= 28) {
                            add(ImageDecoderDecoder(context))
                        } else {
                            add(GifDecoder())
                        }
                    }
                    .build()
                resultIcon.load(R.drawable.drarara_ic_fragment_record_id_card_recognition_recognizing, imageLoader)
                resultIcon.backgroundTintList =
                    context.colorStateListCompat(android.R.color.transparent)
                resultText.setText(R.string.drarara_fragment_record_recognition_recognizing)
                resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                setIDCardInfo("", "")
                retryButton.visibility = View.INVISIBLE
            }
            RecognitionState.SUCCEED -> {
                // This uses coil's default loader, not the GIF-capable one built above.
                resultIcon.load(R.drawable.drarara_ic_fragment_record_id_card_recognition_succeed)
                resultIcon.backgroundTintList =
                    context.colorStateListCompat(android.R.color.transparent)
                resultText.setText(R.string.drarara_fragment_record_recognition_succeed)
                resultText.setTextColor(context.colorInt(R.color.drarara_green))
                // A missing name or number becomes an empty string, so a partial result still
                // renders what it has.
                setIDCardInfo(recognize.idCardName ?: "", recognize.idCardNumber ?: "")
                retryButton.visibility = View.INVISIBLE
            }
            RecognitionState.FAILED -> {
                resultIcon.load(R.drawable.drarara_ic_fragment_record_id_card_recognition_failed)
                // Only FAILED tints the icon's background with colorPrimary. The next line sets
                // the mode to DST_IN, and the other branches reset the tint list to transparent
                // but leave the mode as it is.
                resultIcon.backgroundTintList =
                    context.colorStateListFromAttr(R.attr.colorPrimary)
                resultIcon.backgroundTintMode = PorterDuff.Mode.DST_IN
                resultText.setText(R.string.drarara_fragment_record_recognition_id_card_failed)
                resultText.setTextColor(context.colorFromAttr(R.attr.colorPrimary))
                setIDCardInfo(recognize.idCardName ?: "", recognize.idCardNumber ?: "")
                // FAILED is the only state that leaves the retry button visible.
                retryButton.visibility = View.VISIBLE
            }
            else -> {}
        }
        // The retry action is attached only while the item's check state is HANDLING. It sends an
        // ID_CARD_RECOGNIZE event carrying this tip and the item index to the event bus.
        if (indexOfChild(retryButton) != -1 &&
            tipWrap.currentItem.checkState == CheckState.HANDLING
        ) {
            // The lambda captures this call's tipWrap and itemIndex, so a tap reports the item
            // from the latest call that passed the HANDLING check.
            retryButton.onClick {
                EventBus.getDefault().post(
                    RecordActionEvent(
                        RecordActionType.ID_CARD_RECOGNIZE,
                        tipWrap,
                        itemIndex
                    )
                )
            }
        } else {
            // Clearing the listener means taps do nothing outside HANDLING. It also removes a
            // listener left from an earlier call for a different tip.
            retryButton.setOnClickListener(null)
        }
    }
}
