/*
 * Shows a signature result as a fixed label on the left and an image on the right, inside a
 * bordered box. setTipWrapModel acts only when the tip's template is
 * Template.SignatureResultVoice. In that case it loads an image into the view through Coil's
 * shared image loader. That image is the signatureResult of the item returned by
 * TipListUtils.getHandleItem when it is non-null, and otherwise the template's signUrl.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import coil.imageLoader
import com.drarara.base.ui.list.rebut.TipListUtils
import com.drarara.data.model.Template
import com.drarara.record.R
import com.drarara.record.data.model.TipItemModel
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.wrapContent
import com.weltevo.base.extension.linearLayoutParams
import com.drarara.record.data.model.TipWrapModel
import coil.request.ImageRequest

class SignResultView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Weights 0.2 and 0.8 split only the width left over after both views measure at wrap content.
     * With 300 px spare, the label grows by 60 px and the image by 240 px.
     */
    private val title: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            textSize = 13f
            gravity = Gravity.CENTER
            text = "签字结果："
            setTextColor(this.context.colorInt(R.color.drarara_black_content))
            val paddingBig = 16.dp
            setPadding(paddingBig, paddingBig, paddingBig, paddingBig)
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER_VERTICAL
                weight = 0.2f
            }
        }
    }

    /**
     * minimumHeight keeps the row at least 48 dp tall before an image has loaded, or when the
     * loaded image is smaller than that.
     */
    private val signatureResult: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            minimumHeight = 48.dp
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                weight = 0.8f
            }
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(title)
        addView(signatureResult)
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_signature_box)
    }

    /**
     * With any other template nothing is loaded, so the image view keeps whatever it showed
     * before.
     */
    fun setTipWrapModel(item: TipWrapModel) {
        val template = item.tip.template
        // The is check smart-casts template, which is what lets the fallback branch read signUrl.
        if (template is Template.SignatureResultVoice) {
            val signature = (TipListUtils.getHandleItem(item, item.items, "<get-currentItem>") as TipItemModel).signatureResult
            if (signature != null) {
                // Show the captured signature
                val imageLoader = signatureResult.context.imageLoader
                val request = ImageRequest.Builder(signatureResult.context)
                request.data(signature)
                request.target(signatureResult)
                // enqueue returns at once; Coil loads the data in the background and sets the
                // result on the target view when it is ready.
                imageLoader.enqueue(request.build())
            } else {
                // Fall back to the template's signature image
                val imageLoader = signatureResult.context.imageLoader
                val request = ImageRequest.Builder(signatureResult.context)
                request.data(template.signUrl)
                request.target(signatureResult)
                imageLoader.enqueue(request.build())
            }
        }
    }
}
