/*
 * Builds the splash layout in code. A skip button is pinned to the top-end corner, and a logo, the
 * product name and a slogan are stacked in a vertical chain centred on the screen. The fragment
 * reaches the button through the public mbSkip to set its label and its click listener. The three
 * chain views are lazy and are first touched in init, where addView attaches them. Their ids exist
 * so that the chain constraints can refer to one another.
 */
package com.drarara.kit.ui.splash

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.getDp
import com.weltevo.base.extension.getParentId
import com.weltevo.base.extension.getWrapContent

class SplashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Eager and public because the fragment rewrites its text on every timer tick and sets its
     * click listener on each resume; it needs no id because no constraint refers to it.
     */
    val mbSkip = MaterialButton(context).apply {
        backgroundTintList = ColorStateList.valueOf(Color.parseColor("#999999"))
        cornerRadius = getDp(16)
        // Zeroing the Material vertical insets makes the getDp(32) layout height the visible
        // height of the button.
        insetTop = 0
        insetBottom = 0
        textSize = 13.0f
        isAllCaps = false
        setTextColor(Color.WHITE)
        layoutParams = constraintLayoutParams(this, getWrapContent(this), getDp(32)) {
            topToTop = getParentId(this)
            endToEnd = getParentId(this)
            topMargin = getDp(64)
            rightMargin = getDp(20)
        }
    }

    private val logoImage by lazy {
        AppCompatImageView(context).apply {
            id = R.id.ivLogoImage
            setImageResource(R.drawable.app_ic_fragment_splash_logo)
            // The logo heads the chain: its top goes to the parent and its bottom to the name, and
            // the name and slogan link on down to the parent's bottom.
            layoutParams = constraintLayoutParams(this, getDp(294), getDp(395)) {
                startToStart = getParentId(this)
                endToEnd = getParentId(this)
                topToTop = getParentId(this)
                bottomToTop = R.id.tvProductName
                // Chain style is read from the head view; packed keeps the three views together
                // and centres the group vertically, with the 46 and 10 top margins as the gaps.
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        }
    }

    private val productName by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvProductName
            textSize = 24.0f
            setText(R.string.app_product_name)
            setTextColor(Color.parseColor("#162641"))
            setTypeface(typeface, Typeface.BOLD)
            layoutParams = constraintLayoutParams(this, getWrapContent(this), getWrapContent(this)) {
                startToStart = getParentId(this)
                endToEnd = getParentId(this)
                // The two-way link is needed: if the logo and the name pointed at each other on
                // only one side, they would not form a chain.
                topToBottom = R.id.ivLogoImage
                bottomToTop = R.id.tvProductSlogan
                topMargin = getDp(46)
            }
        }
    }

    private val productSlogan by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvProductSlogan
            textSize = 18.0f
            text = "安全录制  隐私无忧"
            setTextColor(Color.parseColor("#727D8B"))
            layoutParams = constraintLayoutParams(this, getWrapContent(this), getWrapContent(this)) {
                startToStart = getParentId(this)
                endToEnd = getParentId(this)
                topToBottom = R.id.tvProductName
                bottomToBottom = getParentId(this)
                topMargin = getDp(10)
            }
        }
    }

    /**
     * These addView calls first touch the lazy properties and so create them; later children are
     * drawn over earlier ones.
     */
    init {
        addView(mbSkip)
        addView(logoImage)
        addView(productName)
        addView(productSlogan)
    }
}
