/*
 * Builds a rounded white card for sharing a location: title, close button, divider, message text
 * and a bottom row of buttons, all created in code and linked to each other through view ids. Each
 * child is a lazy property, and the init block creates all of them by adding them to the layout.
 * close, content and the three buttons are public. setShareType chooses which of the two share
 * buttons are shown.
 */
package com.drarara.base.ui.prompt

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.data.type.LocationType
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.resourceIdFromAttr
import com.weltevo.base.extension.wrapContent

class RTCShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * TitleTextView(this) is passed as lazy's initializer, so it must be a function returning the
     * MaterialTextView; it runs once, when init first reads title.
     */
    private val title: MaterialTextView by lazy(TitleTextView(this))
    val close: AppCompatImageButton by lazy {
        AppCompatImageButton(this@RTCShareView.context, null).apply {
            setImageResource(R.drawable.drarara_ic_dialog_close)
            // Resolves the theme's borderless selectable-background attribute to a drawable
            // resource id, so taps show feedback without a boxed background.
            setBackgroundResource(this.context.resourceIdFromAttr(android.R.attr.selectableItemBackgroundBorderless))
            imageTintList = ColorStateList.valueOf(Color.parseColor("#C7C7C7"))
            // Constraining the top to the parent and the bottom to the divider centers the 48dp
            // square within the header band above the divider.
            layoutParams = constraintLayoutParams(48.dp, 48.dp) {
                topToTop = parentId
                bottomToBottom = R.id.viewDivider
                rightToRight = parentId
                dimensionRatio = "1:1"
                rightMargin = 12.dp
            }
        }
    }
    val content: MaterialTextView by lazy {
        MaterialTextView(this@RTCShareView.context).apply {
            id = R.id.tvContent
            textSize = 14F
            minimumWidth = 224.dp
            // The line height is multiplied by 1.5 and then 1px is added: a 20px line becomes
            // 31px.
            setLineSpacing(1F, 1.5F)
            setTextColor(this.context.colorInt(R.color.drarara_black_content))
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                topToBottom = R.id.viewDivider
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 24.dp
                leftMargin = 24.dp
                rightMargin = 24.dp
            }
        }
    }
    private val divider: View by lazy {
        View(this@RTCShareView.context).apply {
            id = R.id.viewDivider
            setBackgroundColor(Color.parseColor("#FFD9D9D9"))
            // The height is 1 raw pixel, not dp, so the line stays one pixel thick at every screen
            // density.
            layoutParams = constraintLayoutParams(matchConstraint, 1) {
                // Hangs below the view with id tvTitle; the close button and content in turn
                // anchor to this view through viewDivider.
                topToBottom = R.id.tvTitle
                leftToLeft = parentId
                rightToRight = parentId
                topMargin = 16.dp
            }
        }
    }
    val shareToPolicyholder: MaterialButton by lazy(ShareToPolicyholderButton(this))
    val shareToInsured: MaterialButton by lazy(ShareToInsuredButton(this))
    val launchVideoCall: MaterialButton by lazy {
        MaterialButton(this@RTCShareView.context, null).apply {
            // ShareToInsuredParams anchors against this id, mbNegative, to place a view just left
            // of this button.
            id = R.id.mbNegative
            textSize = 12F
            cornerRadius = 4.dp
            setTextColor(this.context.colorFromAttr(R.attr.colorOnPrimary))
            setBackgroundColor(this.context.colorFromAttr(R.attr.colorPrimary))
            setText(R.string.drarara_dialog_video_call_number_video_call)
            val padding = 4.dp
            setPadding(padding, padding, padding, padding)
            // The top sits below tvContent and the bottom at the parent; verticalBias 1 pushes the
            // button to the bottom of that space, above the 16dp bottom margin.
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                leftToRight = R.id.mbNeutral
                rightToRight = parentId
                bottomToBottom = parentId
                topToBottom = R.id.tvContent
                rightMargin = 12.dp
                topMargin = 24.dp
                bottomMargin = 16.dp
                verticalBias = 1F
            }
        }
    }

    init {
        // The outline by itself only shapes shadows; this flag also makes drawing respect it.
        clipToOutline = true
        // Clips the view to rounded corners
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The view's size is read on every call, so the 8dp-radius corners follow any
                // resize.
                outline.setRoundRect(0, 0, view.width, view.height, 8.dp.toFloat())
            }
        }
        setBackgroundColor(context.colorInt(R.color.drarara_white))
        // Each addView runs the matching lazy initializer. The order sets drawing order, while
        // id-based constraints are resolved during layout whatever the order.
        addView(title)
        addView(close)
        addView(divider)
        addView(content)
        addView(shareToPolicyholder)
        addView(shareToInsured)
        addView(launchVideoCall)
    }

    /**
     * Only shareToPolicyholder is shown; loadWithInsuredLayout sets the same two visibilities.
     */
    private fun loadPolicyholderWithInsuredLayout() {
        shareToPolicyholder.visibility = View.VISIBLE
        shareToInsured.visibility = View.GONE

    }

    /**
     * Both share buttons are shown.
     */
    private fun loadSeparateEachOtherLayout() {
        shareToPolicyholder.visibility = View.VISIBLE
        shareToInsured.visibility = View.VISIBLE
    }

    private fun loadWithInsuredLayout() {
        shareToPolicyholder.visibility = View.VISIBLE
        shareToInsured.visibility = View.GONE
    }

    /**
     * The GONE button takes no space; ConstraintLayout treats it as a zero-size point, so
     * constraints aimed at it collapse there.
     */
    private fun loadWithPolicyholderLayout() {
        shareToPolicyholder.visibility = View.GONE
        shareToInsured.visibility = View.VISIBLE
    }

    /**
     * Set location share type
     */
    fun setShareType(type: LocationType) {
        // Any value not listed reaches the else branch and leaves both visibilities as they were.
        when (type) {
            LocationType.WITH_POLICYHOLDER -> loadWithPolicyholderLayout()
            LocationType.WITH_INSURED -> loadWithInsuredLayout()
            LocationType.POLICYHOLDER_WITH_INSURED -> loadPolicyholderWithInsuredLayout()
            LocationType.SEPARATE_EACH_OTHER -> loadSeparateEachOtherLayout()
            else -> {}
        }
    }

}
