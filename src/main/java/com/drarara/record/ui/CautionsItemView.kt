/*
 * Text view that styles itself in its init block, so every instance, whether inflated or created
 * in code, gets 12sp grey text with 8dp by 4dp padding.
 */
package com.drarara.record.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent

class CautionsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialTextView(context, attrs, defStyleAttr) {
    init {
        textSize = 12f
        setTextColor(this.context.colorInt(R.color.drarara_grey_content))
        setPadding(8.dp, 4.dp, 8.dp, 4.dp)
        // Presets match-parent width and wrap-content height so the view can be added to a linear
        // layout without its own params.
        layoutParams = linearLayoutParams(matchParent, wrapContent)
    }
}
