/*
 * Shows the face-capture result for one tip item as a horizontal row: a round 48dp thumbnail, a
 * status text that fills the remaining width, and a fixed-size outlined retry button. The three
 * child views are built lazily and added once, in that order, by the three-argument constructor,
 * which the other constructors delegate to. setTipWrapModel reads the current item's recognize
 * result and switches the row between a captured state and a waiting state. Pressing retry posts a
 * FACE_ID_CAPTURE RecordActionEvent carrying the model and item index on the default EventBus.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.Recognize
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.wrapContent
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.onClick
import org.greenrobot.eventbus.EventBus
import androidx.constraintlayout.utils.widget.ImageFilterView

class FaceResultView : LinearLayout {

    /**
     * Built on first access, which happens in the constructor's addView call, so every instance
     * creates it exactly once.
     */
    private val resultFace: ImageFilterView by lazy {
        ImageFilterView(context).also {
            it.id = R.id.ivImage
            // A round percent of 1 clips the view to a full circle, and CENTER_CROP fills that
            // circle without distortion.
            it.setRoundPercent(1f)
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            it.layoutParams = it.linearLayoutParams(
                width = 48.dp,
                height = 48.dp
            ) {
                leftMargin = 12.dp
                topMargin = 12.dp
                bottomMargin = 12.dp
            }
        }
    }

    private val resultText: MaterialTextView by lazy {
        MaterialTextView(context).also {
            it.id = R.id.tvState
            it.textSize = 14f
            it.layoutParams = it.linearLayoutParams(
                width = it.wrapContent,
                height = it.wrapContent
            ) {
                leftMargin = 12.dp
                rightMargin = 12.dp
                topMargin = 10.dp
                bottomMargin = 12.dp
                // Weight 1 gives the text all leftover horizontal space, which pushes the retry
                // button to the row's right end.
                weight = 1f
            }
        }
    }

    private val retryButton: MaterialButton by lazy {
        // No attribute set is passed, so the stroke, tint, padding and corner set below define the
        // outlined look.
        MaterialButton(context, null).also {
            it.textSize = 13f
            it.setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            it.setPadding(
                /* left = */ 10.dp,
                /* top = */ 6.dp,
                /* right = */ 10.dp,
                /* bottom = */ 6.dp
            )
            it.cornerRadius = 2.dp
            // This is a raw pixel value, unlike the dp-converted sizes around it.
            it.strokeWidth = 1
            it.strokeColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            it.backgroundTintList = context.colorStateListCompat(R.color.drarara_light_grey_background)
            it.layoutParams = it.linearLayoutParams(
                width = 76.dp,
                height = 40.dp
            ) {
                topMargin = 8.dp
                bottomMargin = 6.dp
                rightMargin = 12.dp
            }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_item_background)
        gravity = Gravity.CENTER_VERTICAL

        // The order of these addView calls sets the left-to-right order of the row.
        addView(resultFace)
        addView(resultText)
        addView(retryButton)
    }

    fun setTipWrapModel(tipWrap: TipWrapModel, itemIndex: Int) {

        // If there is no current item, recognize is null and neither branch below runs.
        val recognize = tipWrap.currentItem?.recognize
        // For any other recognize type the image and texts keep whatever an earlier call set; only
        // the click binding below still updates.
        if (recognize is Recognize.FaceIDAuthRecognize) {
            // A recycled bitmap can no longer be drawn, so it is handled the same as having no
            // image.
            if (recognize.image != null && !recognize.image!!.isRecycled) {
                resultFace.setImageBitmap(recognize.image)
                resultText.setText(R.string.drarara_fragment_record_camera_capture_state_succeed)
                resultText.setTextColor(context.colorInt(R.color.drarara_green))
                retryButton.setText(R.string.drarara_fragment_record_camera_capture_retry)
            } else {
                resultFace.setImageResource(R.drawable.drarara_ic_default_avatar)
                resultText.setText(R.string.drarara_fragment_record_face_capture_state_waiting)
                resultText.setTextColor(context.colorInt(R.color.drarara_light_blue))
                retryButton.setText(R.string.drarara_fragment_record_camera_capture_waiting)
            }
        }

        // The retry click is bound only while the current item is HANDLING; in other states the
        // button has no listener.
        if (tipWrap.currentItem?.checkState == CheckState.HANDLING) {
            retryButton.onClick {
                // tipWrap and itemIndex are captured as they were when this call bound the row, so
                // the event names that exact item.
                val recordResultEvent = RecordActionEvent(RecordActionType.FACE_ID_CAPTURE, tipWrap, itemIndex)
                EventBus.getDefault().post(recordResultEvent)
            }
        } else {
            // Clears any listener left by an earlier bind of this view.
            retryButton.setOnClickListener(null)
        }
    }
}
