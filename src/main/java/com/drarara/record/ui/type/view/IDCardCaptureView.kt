/*
 * Shows one horizontal row for an ID card capture step, with a thumbnail, a status text and a
 * button. setTipWrapModel takes the item that TipListUtils.getHandleItem picks from the wrap's
 * items. It fills the three views from that item's IDCardRecognize image. While the item's
 * checkState is HANDLING, the button posts a RecordActionEvent of type ID_CARD_CAPTURE on the
 * default EventBus. The child views are built lazily and attached once in init, so callers only
 * call setTipWrapModel whenever the model changes.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.ui.list.rebut.TipListUtils
import com.drarara.base.ui.prompt.PromptLayoutUtils
import com.drarara.record.R
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus
import androidx.constraintlayout.utils.widget.ImageFilterView as RoundImageView

/**
 * Orientation is left at the LinearLayout default of horizontal, so the three children sit side by
 * side in the order init adds them.
 */
class IDCardCaptureView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The thumbnail box is fixed at 64 x 48 dp, a 4:3 shape; CENTER_CROP fills it completely and
     * trims whichever side of the image overflows.
     */
    private val snapshot: RoundImageView by lazy {
        RoundImageView(context).apply {
            id = R.id.ivImage
            setRound(4.dpFloat)
            scaleType = ImageView.ScaleType.CENTER_CROP

            val width = 64.dp
            val height = 48.dp
            layoutParams = linearLayoutParams(width, height) {
                leftMargin = 12.dp
                topMargin = 12.dp
                bottomMargin = 12.dp
            }
        }
    }

    /**
     * With weight 1, the status text takes all width left by the fixed-size thumbnail and button.
     * For example, a 360 dp row minus 76 dp for the thumbnail and its margin, 88 dp for the button
     * and its margin, and 24 dp of its own margins leaves it 172 dp.
     */
    private val resultText: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvState
            textSize = 14f
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                leftMargin = 12.dp
                rightMargin = 12.dp
                topMargin = 10.dp
                bottomMargin = 12.dp
                weight = 1f
            }
        }
    }

    /**
     * This is an outlined button in the primary color on a light grey fill, fixed at 76 x 40 dp.
     * setTipWrapModel switches its label between a waiting text and a retry text.
     */
    private val retryButton: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            textSize = 13f
            setTextColor(this.context.colorFromAttr(R.attr.colorPrimary))
            setPadding(10.dp, 6.dp, 10.dp, 6.dp)
            cornerRadius = 2.dp
            strokeWidth = 1
            strokeColor = this.context.colorStateListFromAttr(R.attr.colorPrimary)
            backgroundTintList =
                this.context.colorStateListCompat(R.color.drarara_light_grey_background)
            layoutParams = linearLayoutParams(
                76.dp,
                40.dp
            ) {
                topMargin = PromptLayoutUtils.getDpValue(this, "\$this\$linearLayoutParams", 8)
                bottomMargin = 6.dp
                rightMargin = 12.dp
            }
        }
    }

    /**
     * addView is what first reads each lazy property and so creates the view, and the call order
     * sets their left-to-right order.
     */
    init {
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_item_background)
        gravity = Gravity.CENTER_VERTICAL
        addView(snapshot)
        addView(resultText)
        addView(retryButton)
    }

    /**
     * itemIndex plays no part in what is displayed; it is only carried into the event posted on
     * click, next to tipWrap.
     */
    fun setTipWrapModel(tipWrap: TipWrapModel, itemIndex: Int) {
        // Only an IDCardRecognize result updates the thumbnail, text and button label; any other
        // recognize value leaves them as they were last set.
        when (val recognize = (TipListUtils.getHandleItem(tipWrap, tipWrap.items, "<get-currentItem>") as TipItemModel).recognize) {
            is Recognize.IDCardRecognize -> {
                val image: Bitmap? = recognize.image
                // A recycled bitmap can no longer be drawn, so it is treated the same as a missing
                // one and the waiting placeholder is shown instead.
                if (image == null || image.isRecycled) {
                    snapshot.setImageResource(R.drawable.drarara_ic_fragment_record_id_card)
                    resultText.setText(R.string.drarara_fragment_record_id_card_capture_state_waiting)
                    resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                    retryButton.setText(R.string.drarara_fragment_record_camera_capture_waiting)
                } else {
                    snapshot.setImageBitmap(recognize.image)
                    resultText.setText(R.string.drarara_fragment_record_camera_capture_state_succeed)
                    resultText.setTextColor(context.colorInt(R.color.drarara_green))
                    retryButton.setText(R.string.drarara_fragment_record_camera_capture_retry)
                }
            }
            else -> {}
        }

        // The click listener is only assigned while the item is HANDLING; in any other state this
        // call leaves the button's listener untouched.
        when ((TipListUtils.getHandleItem(tipWrap, tipWrap.items, "<get-currentItem>") as TipItemModel).checkState) {
            CheckState.HANDLING -> {
                retryButton.onClick {
                    val event =
                        RecordActionEvent(
                            RecordActionType.ID_CARD_CAPTURE,
                            tipWrap,
                            itemIndex
                        )
                    // The view does no capturing itself; any EventBus subscriber for
                    // RecordActionEvent receives the wrap and index and acts on them.
                    EventBus.getDefault().post(event)
                }
            }
            else -> {
                /* no-op */
            }
        }
    }

}
