/*
 * Builds a settings-screen header entirely in code: a 200dp background image, an avatar on its
 * left, and four stacked white text lines to the right of the avatar. Each child is created lazily
 * and attached in the constructor. Children constrain to one another by resource id, so the layout
 * is only complete once all six are added. setUser later fills the four lines from a UserModel,
 * two of them through format strings from resources.
 */
package com.drarara.kit.ui.settings.item

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.UserModel
import com.drarara.kit.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import java.util.Locale

class HeaderItemView : ConstraintLayout {
    /**
     * Fixes the header's height at 200dp and stretches between the parent's edges, making it the
     * box that the avatar and text are positioned against. CENTER_CROP fills that box without
     * distortion and crops whatever overflows.
     */
    private val ivBackground by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivBackground
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.app_bg_fragment_settings_user_info)
            layoutParams =
                constraintLayoutParams(matchConstraint, 200.dp) {
                    topToTop = parentId
                    leftToLeft = parentId
                    rightToRight = parentId
                }
        }
    }

    /**
     * The 25dp corner size is half the 50dp width, so the corners are rounded across the full
     * width. The avatar's top lines up with the username's top rather than being centered on the
     * background.
     */
    private val ivAvatar by lazy {
        ShapeableImageView(this@HeaderItemView.context).apply {
            id = R.id.ivAvatar
            setStrokeColor(context.colorStateListFromAttr(R.attr.colorOnPrimary))
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.drarara_ic_default_avatar)
            setShapeAppearanceModel(
                ShapeAppearanceModel.Builder(ShapeAppearanceModel()).apply { setAllCornerSizes(25.dpFloat) }.build()
            )
            layoutParams =
                constraintLayoutParams(50.dp, wrapContent) {
                    topToTop = R.id.tvUsername
                    leftToLeft = R.id.ivBackground
                    leftMargin = 16.dp
                }
        }
    }

    /**
     * The chain starts at the background's top and tvCompanyName ends it at the background's
     * bottom, so the packed block of four lines sits vertically centered in the 200dp image. Its
     * width runs from the avatar's right edge to the background's right edge, less the 16dp and
     * 26dp margins.
     */
    private val tvUsername by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvUsername
            setTextColor(context.colorInt(R.color.drarara_white))
            setTextSize(21f)
            // Keeps the view's current typeface family and only adds bold. The 21f size is in sp,
            // as TextView.setTextSize(float) uses.
            setTypeface(typeface, Typeface.BOLD)
            layoutParams =
                constraintLayoutParams(
                    matchConstraint,
                    wrapContent,
                ) {
                    topToTop = R.id.ivBackground
                    leftToRight = R.id.ivAvatar
                    rightToRight = R.id.ivBackground
                    bottomToTop = R.id.tvAccount
                    // Head of the vertical chain of text views, packed together
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                    leftMargin = 16.dp
                    rightMargin = 26.dp
                }
        }
    }

    /**
     * Second link of the chain, tied above to tvUsername and below to tvChannel. It borrows
     * tvUsername's left and right bounds, so all four lines share one left edge and one width.
     */
    private val tvAccount by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvAccount
            setTextColor(context.colorInt(R.color.drarara_white))
            setTextSize(15f)
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                topToBottom = R.id.tvUsername
                leftToLeft = R.id.tvUsername
                rightToRight = R.id.tvUsername
                bottomToTop = R.id.tvChannel
                topMargin = 4.dp
            }
        }
    }

    private val tvChannel by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvChannel
            setTextColor(context.colorInt(R.color.drarara_white))
            setTextSize(13f)
            layoutParams =
                constraintLayoutParams(matchConstraint, wrapContent) {
                    topToBottom = R.id.tvAccount
                    leftToLeft = R.id.tvUsername
                    rightToRight = R.id.tvUsername
                    bottomToTop = R.id.tvCompanyName
                    topMargin = 4.dp
                }
        }
    }

    /**
     * Last link of the chain; its bottom is tied to the background's bottom, closing the chain
     * inside the image.
     */
    private val tvCompanyName by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvCompanyName
            setTextColor(context.colorInt(R.color.drarara_white))
            setTextSize(13f)
            layoutParams =
                constraintLayoutParams(matchConstraint, wrapContent) {
                    topToBottom = R.id.tvChannel
                    leftToLeft = R.id.tvUsername
                    rightToRight = R.id.tvUsername
                    bottomToBottom = R.id.ivBackground
                    topMargin = 4.dp
                }
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        // Add order only sets drawing order, and the background is added first so it is drawn
        // beneath the rest. Placement comes from the id-based constraints, so adding tvChannel
        // before tvAccount does not change the layout. Reading each lazy property here is what
        // creates that child.
        addView(ivBackground)
        addView(ivAvatar)
        addView(tvUsername)
        addView(tvChannel)
        addView(tvAccount)
        addView(tvCompanyName)
    }

    /**
     * Each call overwrites all four texts, so a reused view keeps nothing from a previous user.
     * Channel and company names are inserted into resource format strings using the default
     * locale.
     */
    fun setUser(user: UserModel) {
        tvUsername.text = user.username
        tvAccount.text = user.account
        tvChannel.text =
            String.format(
                Locale.getDefault(),
                context.getString(R.string.app_fragment_settings_account_format),
                user.channelName,
            )
        tvCompanyName.text =
            String.format(
                Locale.getDefault(),
                context.getString(R.string.app_fragment_settings_company_format),
                user.companyName,
            )
    }
}
