/*
 * Builds a vertical, centred item from two views created in code, a rounded image and a one-line
 * caption. Screens such as the share sheet then set the icon image and the title text through the
 * public properties.
 */
package com.drarara.base.ui.prompt

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.setMargins
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

/**
 * Share target item: an icon above a single-line title.
 */
internal class ShareItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * A fixed 56 by 56 dp image with an 8 dp corner radius. CENTER_CROP fills the square and trims
     * any overflow.
     */
    val icon: ShapeableImageView by lazy {
        ShapeableImageView(context).apply {
            shapeAppearanceModel = ShapeAppearanceModel.Builder()
                .setAllCornerSizes(8.dpFloat)
                .build()
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = linearLayoutParams(this, 56.dp, 56.dp)
        }
    }

    /**
     * Text is 14 sp on one line and ends in an ellipsis when too long. The matchParent width with
     * 8 dp margins on all sides keeps it centred under the icon.
     */
    val title: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(context.colorInt(R.color.drarara_black_title))
            layoutParams = linearLayoutParams(this, matchParent, wrapContent) {
                setMargins(8.dp)
            }
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Adding the icon first places it above the title in the vertical layout. These reads also
        // create both lazy views.
        addView(icon)
        addView(title)
    }
}
