/*
 * Builds the placeholder row shown when a list is empty: a ConstraintLayout that stacks an image
 * above centred text in a packed vertical chain and fills the RecyclerView. Both children are
 * created lazily and added in init, and setContent later swaps in the drawable and the string.
 */
package com.drarara.base.ui.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.getDp
import com.weltevo.base.extension.getMatchParent
import com.weltevo.base.extension.getParentId
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.recyclerViewParams

class EmptyListItemView : ConstraintLayout {
    /**
     * The image's bottom is tied to the text's top while the text's top is tied back to the image,
     * forming a vertical chain; CHAIN_PACKED, set on this head element, keeps the two together and
     * centred between parent top and bottom.
     */
    val image by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivImage
            layoutParams = constraintLayoutParams(getWrapContent(), getWrapContent()) {
                topToTop = getParentId()
                leftToLeft = getParentId()
                rightToRight = getParentId()
                bottomToTop = R.id.tvText
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        }
    }
    /**
     * The text's top refers to R.id.ivImage, so the image must carry that id for the chain to
     * resolve.
     */
    private val text by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvText
            gravity = Gravity.CENTER
            textSize = 14F
            setTextColor(ContextCompat.getColor(context, R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(
                getMatchParent(),
                getWrapContent()
            ) {
                bottomToBottom = getParentId()
                topToBottom = R.id.ivImage
                leftToLeft = getParentId()
                rightToRight = getParentId()
                // One value is used for both side margins and for the top margin, which spaces the
                // text below the image.
                val margin = 24
                leftMargin = margin.getDp()
                rightMargin = margin.getDp()
                topMargin = margin.getDp()
            }
        }
    }

    /**
     * Every constructor chains down to the three-argument one, so init runs whichever one is used,
     * with defStyle 0 unless given.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Reading image and text here triggers their lazy creation; match-parent RecyclerView params
     * make the placeholder fill the whole list.
     */
    init {
        layoutParams = recyclerViewParams(getMatchParent(), getMatchParent())
        addView(image)
        addView(text)
    }

    /**
     * Takes resource ids rather than loaded values, and can be called again on a recycled holder
     * to replace both the image and the text.
     */
    fun setContent(@DrawableRes res: Int, @StringRes resId: Int) {
        image.setImageResource(res)
        text.setText(resId)
    }
}
