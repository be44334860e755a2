/*
 * Lays out the transaction screen in code: a title bar above a scrolling vertical column that
 * starts with a subtitle and then holds either a video card or a record prompt. Child views are
 * created lazily on first access, and their click listeners are set up only then. setContent swaps
 * the two cards, and loadingState adds or removes a loading overlay. Clicks go to handlers
 * registered through addVideoCallback and are ignored until it has been called.
 */
package com.drarara.base.ui.transaction

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import com.google.android.material.appbar.AppBarLayout

import com.drarara.base.R
import com.drarara.base.customview.FragmentTitleView
import com.drarara.base.customview.SubTitleView
import com.drarara.data.database.entity.TransactionAndFileEntity
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.wrapContent
import com.weltevo.base.view.LoadingView

class TransactionView : CoordinatorLayout {
  constructor(context: Context) : this(context,null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    setBackgroundResource(R.color.drarara_grey_background)
    // Reading these lazy properties builds them: scrollView creates contentLayout, which creates
    // subtitle, so the column and its subtitle exist once construction ends.
    addView(titleView)
    addView(scrollView)
  }

  val titleView by lazy {
    FragmentTitleView(context).apply {
      fitsSystemWindows = true
      layoutParams = coordinatorLayoutParams(matchParent, wrapContent)
      setCenterTitle(R.string.drarara_title_fragment_transaction)
    }
  }

  private val scrollView by lazy {
    NestedScrollView(context).apply {
      isFillViewport = true
      layoutParams = coordinatorLayoutParams(matchParent, matchParent) {
        behavior = AppBarLayout.ScrollingViewBehavior()
      }
      addView(contentLayout)
    }
  }

  private val contentLayout by lazy {
    LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      layoutParams = frameLayoutParams(matchParent, matchParent)
      addView(subtitle)
    }
  }

  private val loadingView by lazy {
    LoadingView(context).apply {
      // The 2dp z translation draws the overlay above the scroll content, which has the same
      // match-parent bounds.
      translationZ = 2.dpFloat
      layoutParams = coordinatorLayoutParams(matchParent, matchParent) {
        behavior = AppBarLayout.ScrollingViewBehavior()
      }
    }
  }

  fun loadingState(isLoading: Boolean) {
    // True goes through addViewNotContains for repeated calls, and false removes the overlay;
    // removing a view that is not attached does nothing.
    if (isLoading) addViewNotContains(loadingView)
    else removeView(loadingView)
  }

  private val recordView by lazy {
    RecordView(context).apply {
      layoutParams = linearLayoutParams(matchParent, wrapContent) {
        val sideMargin = 16
        val verticalMargin = 24
        setMargins(sideMargin.dp, verticalMargin.dp, sideMargin.dp, verticalMargin.dp)
      }
      record.setOnClickListener {
        // A click before addVideoCallback has run is dropped rather than reading the unset
        // lateinit field, and a null handler is skipped too.
        if (::videoCallback.isInitialized) {
          videoCallback.onRecordCallback?.invoke()
        }
      }
    }
  }

  private val videoView by lazy {
    VideoView(context).apply {
      layoutParams = linearLayoutParams(matchParent, wrapContent) {
        val sideMargin = 8
        setMargins(sideMargin.dp, 10.dp, sideMargin.dp, 24.dp)
      }
      videoImage.setOnClickListener {
        if (::videoCallback.isInitialized) {
          videoCallback.onPlayVideoCallback?.invoke()
        }
      }
      delete.setOnClickListener {
        if (::videoCallback.isInitialized) {
          videoCallback.onDeleteCallback?.invoke()
        }
      }
    }
  }

  private val subtitle by lazy {
    SubTitleView(context).apply {
      layoutParams = linearLayoutParams(matchParent, wrapContent) {
        val sideMargin = 8
        setMargins(sideMargin.dp, 16.dp, sideMargin.dp, sideMargin.dp)
      }
      val textString = context.getText(R.string.drarara_fragment_video_info_subtitle)
      val spannable = SpannableString.valueOf(textString)
      // Makes characters 4 to 7 half size: start 4 is inclusive and end 8 is exclusive. The
      // resource text needs at least 8 characters, or setSpan throws.
      spannable.setSpan(RelativeSizeSpan(0.5F), 4, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      setSubtitle(spannable)
    }
  }

  /**
   * A non-null file shows the video card filled with the file's details and removes the record
   * prompt. A null file does the opposite. Either way the card is added after the subtitle, the
   * column's first child.
   */
  fun setContent(entity: TransactionAndFileEntity) {
    if (entity.file != null) {
      contentLayout.removeView(recordView)
      contentLayout.addViewNotContains(videoView)
      // The safe call reads file again, because a property of another type may not be smart-cast
      // after the null check.
      entity.file?.apply {
        videoView.setVideoInfo(videoThumbnail, videoLength, videoSize, videoStartTime)
      }
    }else{
      contentLayout.removeView(videoView)
      contentLayout.addViewNotContains(recordView)
    }
  }

  /**
   * Assigned only in addVideoCallback, and each call there replaces every earlier handler.
   */
  private lateinit var videoCallback: VideoCallback

  /**
   * The lambda runs with a new VideoCallback as its receiver, so callers set handlers such as
   * onRecordCallback inside it.
   */
  internal fun addVideoCallback( callback: VideoCallback.()-> Unit) {
    videoCallback = VideoCallback().apply(callback)
  }

}
