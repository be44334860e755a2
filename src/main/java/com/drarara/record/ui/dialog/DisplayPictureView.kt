/*
 * Shows a picture dialog: a coloured title bar with a square close button at its right end, and an
 * image filling the space below the title. The three child views are built lazily and created in
 * the init block when they are added. setModel must be called before the view is useful; it keeps
 * the model, sets the subtitle and starts an asynchronous image load. close uses that kept model
 * to mark a link completed and post a close event on the default EventBus.
 */
package com.drarara.record.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.imageLoader
import com.drarara.record.R
import com.drarara.record.data.model.PictureDisplayModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.eventbus.DialogActionEvent
import com.drarara.record.eventbus.DialogActionType
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus
import coil.request.ImageRequest

/**
 * 图片弹窗
 *
 */
class DisplayPictureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val title: TemplateTitleView by lazy {
        TemplateTitleView(context).apply {
            id = R.id.templateTitleView
            setTitleTintColor(context.colorInt(R.color.drarara_white))
            setBackgroundColor(context.colorInt(R.color.drarara_light_blue))
            // The width spans the parent between its left and right edges and the height wraps the
            // content, so the title's height decides how tall the close button becomes.
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = parentId
                rightToRight = parentId
                topToTop = parentId
            }
        }
    }

    private val closeButton: AppCompatImageButton by lazy {
        AppCompatImageButton(context, null).apply {
            setImageResource(R.drawable.drarara_ic_fragment_record_dialog_close)
            setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
            setOnClickListener { close() }
            imageTintList = ColorStateList.valueOf(context.colorInt(R.color.drarara_white))
            // The close button has no id of its own; its height is matched to the title's top and
            // bottom, and the 1:1 ratio then makes its width equal to that height, so it stays
            // square whatever the title's height.
            layoutParams = constraintLayoutParams(wrapContent, matchConstraint) {
                val templateTitleView = R.id.templateTitleView
                topToTop = templateTitleView
                bottomToBottom = templateTitleView
                rightToRight = templateTitleView
                dimensionRatio = "1:1"
                rightMargin = 8.dp
            }
        }
    }

    private val image: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivImage
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            val padding = 4.dp
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.drarara_ic_fragment_record_dialog_stroke_box)
            // Both sizes are match-constraint, so the image spans the full width and everything
            // from the title's bottom to the parent's bottom; CENTER_INSIDE then shrinks a large
            // picture to fit without cropping it.
            layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
                leftToLeft = parentId
                rightToRight = parentId
                topToBottom = R.id.templateTitleView
                bottomToBottom = parentId
            }
        }
    }

    private var model: PictureDisplayModel? = null

    init {
        addView(title)
        addView(closeButton)
        addView(image)
        // A clickable container consumes touches, so taps on its empty areas do not reach views
        // behind the dialog.
        isClickable = true
    }

    fun setModel(model: PictureDisplayModel) {
        this.model = model
        title.setSubtitle(model.title, tintColor = context.colorInt(R.color.drarara_white))
        // Load the picture into the image view
        val pictureUrl = model.pictureUrl
        val imageLoader = image.context.imageLoader
        val requestBuilder = ImageRequest.Builder(image.context)
        requestBuilder.data(pictureUrl)
        requestBuilder.target(image)
        imageLoader.enqueue(requestBuilder.build())
    }

    fun close() {
        val model = this.model
        // close does nothing when no model is set, and clearing the model at the end means a
        // second call, such as a repeated tap, neither marks the link again nor posts a second
        // event.
        if (model != null) {
            model.tipWrapModel.currentItem.linkCompleted(model.linkIndex)
            val event = DialogActionEvent(DialogActionType.CLOSE, model.tipWrapModel, 0, this)
            // Notify listeners that the dialog was closed
            EventBus.getDefault().post(event)
            this.model = null
        }
    }
}
