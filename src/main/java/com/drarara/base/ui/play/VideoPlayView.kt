/*
 * Builds the playback screen in code as a CoordinatorLayout. It holds a translucent app bar, whose
 * toolbar carries a centred single-line title, and a PlayerView that fills the parent. Each child
 * is created lazily. Reading titleView in init builds the toolbar and title through the chain of
 * lazy properties, so all of them exist once the constructor returns.
 */
package com.drarara.base.ui.play

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.toolbarParams
import com.weltevo.base.extension.wrapContent

class VideoPlayView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    val titleView by lazy {
        AppBarLayout(context).apply {
            fitsSystemWindows = false
            layoutParams = coordinatorLayoutParams(matchParent, wrapContent)
            setBackgroundColor(context.colorInt(R.color.drarara_black_content))
            // Together with the dark background, this lets whatever is behind the bar show through
            // slightly.
            alpha = 0.9f
            addView(toolbar)
        }
    }

    val toolbar by lazy {
        MaterialToolbar(context, null).apply {
            id = R.id.toolbar
            title = ""
            // The toolbar takes the system window insets as padding, which matters because the
            // fragment draws content behind the status bar.
            fitsSystemWindows = true
            setNavigationIcon(R.drawable.drarara_ic_navigate_before)
            setNavigationIconTint(context.colorInt(R.color.drarara_white))
            layoutParams = coordinatorLayoutParams(matchParent, wrapContent)
            setBackgroundColor(context.colorInt(R.color.drarara_black_content))
            addView(centerTitle)
        }
    }

    private val centerTitle by lazy {
        MaterialTextView(context).apply {
            textSize = 18f
            setTextColor(context.colorInt(R.color.drarara_white))
            text = "双录视频"
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // The title sits centred in the toolbar, and a title too long for one line is cut with
            // an ellipsis at its end.
            layoutParams = toolbarParams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER
            }
        }
    }

    val playerView by lazy {
        PlayerView(context).apply {
            layoutParams = coordinatorLayoutParams(matchParent, matchParent)
        }
    }

    init {
        setBackgroundResource(R.color.drarara_grey_background)
        // titleView is added before playerView, so it is the first child.
        addView(titleView)
        addView(playerView)
    }
}
