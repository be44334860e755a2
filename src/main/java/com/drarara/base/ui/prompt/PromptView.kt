/*
 * Builds, in code, a prompt screen shown before recording: a title bar, a scrolling card with
 * condition, storage and record-type sections, and a record button pinned to the bottom. The lazy
 * properties nest, so init reaching scrollView builds constraintLayout, cardView, linearLayout and
 * every section view in turn. After that, callers change the screen only through setStorage, rtc
 * and loadingState. mbRecord starts disabled, and only setStorage turns it on, when enough free
 * space is reported.
 */
package com.drarara.base.ui.prompt

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.base.customview.FragmentTitleView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.drawableInt
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.getFileSizeString
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import com.weltevo.base.extension.MemoryUnit
import com.weltevo.base.view.LoadingView
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.roundToInt
import com.google.android.material.card.MaterialCardView

/**
 * 录音提示
 */
class PromptView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, set, defStyleAttr) {

    /** 顶部 */
    val titleView by lazy {
        // The title is the first child that init adds, so it sits at the top of the coordinator.
        FragmentTitleView(context).apply {
            fitsSystemWindows = true
            layoutParams =
                coordinatorLayoutParams(matchParent, wrapContent)

            setCenterTitle(R.string.drarara_title_fragment_prompt)
        }
    }

    /** 添加 [constraintLayout] */
    private val scrollView by lazy {
        NestedScrollView(context).apply {
            // Fill viewport stretches the content to the scroll view's height, so the card's
            // bottom bias and margins still apply when the content is short.
            isFillViewport = true

            layoutParams = coordinatorLayoutParams(matchParent, matchParent) {
                // ScrollingViewBehavior places this view below any AppBarLayout sibling in the
                // CoordinatorLayout and follows its scrolling.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

            // Reading constraintLayout here triggers the lazy build of the whole card content.
            addView(constraintLayout)
        }
    }

    private val constraintLayout by lazy {
        ConstraintLayout(context).apply {
            layoutParams = frameLayoutParams(matchParent, matchParent)
            addView(cardView)
        }
    }

    private val cardView by lazy {
        MaterialCardView(context).apply {
            id = R.id.cardView

            radius = 2.dpFloat
            elevation = 0.dpFloat

            setCardBackgroundColor(context.colorFromAttr(R.attr.colorOnPrimary))

            // Match-constraint width spans between the parent edges minus the 12dp side margins.
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = parentId
                rightToRight = parentId
                topToTop = parentId
                bottomToBottom = parentId

                topMargin = 12.dp
                leftMargin = 12.dp
                rightMargin = 12.dp
                // The 64dp bottom margin leaves space below the card inside the scroll content,
                // while mbRecord is laid over the bottom of this coordinator.
                bottomMargin = 64.dp

                // Bias 0 keeps the card at the top instead of centring it when it is shorter than
                // the viewport.
                verticalBias = 0f
            }

            addView(linearLayout)
        }
    }

    /** 录音按钮 */
    val mbRecord by lazy {
        MaterialButton(context, null).apply {
            id = R.id.mbRecord

            setText(R.string.drarara_fragment_prompt_record)
            // Stays disabled until setStorage reports at least the free-space threshold.
            isEnabled = false

            // The receiver is given explicitly because inside apply, this is the button, and the
            // coordinator-style params must come from PromptView.
            layoutParams = this@PromptView.coordinatorLayoutParams(matchParent, wrapContent) {
                // Inside CoordinatorLayout params, gravity BOTTOM anchors the button to the bottom
                // edge, drawn over the scroll view.
                gravity = Gravity.BOTTOM

                bottomMargin = 8.dp
                leftMargin = 16.dp
                rightMargin = 16.dp
            }
        }
    }

    private val linearLayout by lazy {
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = frameLayoutParams(matchParent, wrapContent)

            val padding = 16.dp
            setPadding(padding, 24.dp, padding, 24.dp)

            // The order of addView calls is the top-to-bottom order of the sections on screen.
            addView(tvTitleCondition)
            addView(tvCondition1)
            addView(tvCondition2)
            addView(tvCondition3)
            addView(divider1)

            addView(tvTitleStorage)
            addView(tvStorage)
            addView(storageProgressBar)
            addView(divider2)

            addView(tvTitleRecordType)
            addView(recordTypeGroup)
        }
    }

    /** 条件限制 - 标题 */
    private val tvTitleCondition by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            setTypeface(typeface, Typeface.BOLD)

            layoutParams = linearLayoutParams(matchParent, wrapContent)

            setText(R.string.drarara_fragment_prompt_condition_title)
        }
    }

    /** 条件限制 - 1 */
    private val tvCondition1 by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))

            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }

            setText(R.string.drarara_fragment_prompt_condition_1)
        }
    }

    /** 条件限制 - 2 */
    private val tvCondition2 by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))

            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }

            setText(R.string.drarara_fragment_prompt_condition_2)
        }
    }

    /** 条件限制 - 3 */
    private val tvCondition3 by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))

            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }

            val string = context.getString(R.string.drarara_fragment_prompt_condition_3)
            // Fills the string's placeholder with 2048, the same figure setStorage uses as its
            // megabyte threshold; the default locale decides how the digits are formatted.
            val result = String.format(Locale.getDefault(), string, 2048)
            text = result
        }
    }

    /** 分隔线 */
    private val divider1 by lazy {
        View(context).apply {
            setBackgroundColor(context.colorInt(R.color.drarara_grey_divider))

            // A height of 1 is raw pixels, not dp, so the line stays one pixel thick on every
            // density.
            layoutParams = linearLayoutParams(matchParent, 1) {
                topMargin = 24.dp
                bottomMargin = 24.dp
            }
        }
    }

    /** 存储空间 - 标题 */
    private val tvTitleStorage by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            setTypeface(typeface, Typeface.BOLD)

            layoutParams = linearLayoutParams(matchParent, wrapContent)

            setText(R.string.drarara_fragment_prompt_storage_title)
        }
    }

    /** 存储空间 - 先后剩余量 */
    private val tvStorage by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))

            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 16.dp }
        }
    }

    /** 存储空间 - 进度 */
    private val storageProgressBar by lazy {
        // The horizontal progress bar style gives a bar whose progress setStorage sets as a
        // percentage of used space.
        ProgressBar(context, null, 1, R.style.Widget_AppCompat_ProgressBar_Horizontal).apply {
            // The custom drawable replaces the style's track and fill.
            progressDrawable = context.drawableInt(R.drawable.drarara_bg_shape_storage_free)

            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 24.dp }
        }
    }

    /** 分隔线 */
    private val divider2 by lazy {
        View(context).apply {
            setBackgroundColor(context.colorInt(R.color.drarara_grey_divider))

            layoutParams = linearLayoutParams(matchParent, 1) {
                topMargin = 24.dp
                bottomMargin = 24.dp
            }
        }
    }

    /** 录音类型 - 标题 */
    private val tvTitleRecordType by lazy {
        MaterialTextView(context).apply {
            textSize = 14f
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            setTypeface(typeface, Typeface.BOLD)

            layoutParams = linearLayoutParams(matchParent, wrapContent)

            setText(R.string.drarara_fragment_prompt_record_type_title)
        }
    }

    /** 录音类型 */
    val recordTypeGroup by lazy {
        RadioGroup(context).apply {
            orientation = RadioGroup.HORIZONTAL

            layoutParams = linearLayoutParams(matchParent, wrapContent) { topMargin = 24.dp }

            // Only the local option is added here; rtc adds or removes the video call option
            // later.
            addView(localRecord)
            // Checking by id selects the local option as soon as the group is built.
            check(R.id.rbLocalRecord)
        }
    }

    /** 录音类型 - 本地录音 */
    private val localRecord by lazy {
        MaterialRadioButton(context, null).apply {
            id = R.id.rbLocalRecord

            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))

            setText(R.string.drarara_fragment_prompt_record_type_local)

            // Weight 1 on each option shares the horizontal row equally when both are present.
            layoutParams = linearLayoutParams(matchParent, wrapContent) { weight = 1f }
        }
    }

    /** 录音类型 - 视频通话录音 */
    private val videoCallRecord by lazy {
        MaterialRadioButton(context, null).apply {
            id = R.id.rbVideoCallRecord

            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))

            setText(R.string.drarara_fragment_prompt_record_type_video_call)

            // Same weight as the local option, so both take half the row when rtc shows this one.
            layoutParams = linearLayoutParams(matchParent, wrapContent) { weight = 1f }
        }
    }

    private val loadingView by lazy {
        LoadingView(context).apply {
            // Raising translationZ draws the overlay above the title, content and button.
            translationZ = 2.dpFloat

            layoutParams = coordinatorLayoutParams(matchParent, matchParent) {
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
    }

    init {
        // The order of addView calls sets drawing order, so mbRecord, added last, draws above the
        // scroll view it overlaps.
        setBackgroundResource(R.color.drarara_grey_background)

        addView(titleView)
        addView(scrollView)
        addView(mbRecord)
    }

    fun loadingState(show: Boolean) {
        // Showing twice relies on addViewNotContains; hiding uses removeView, which ViewGroup
        // ignores when the view is not a child.
        if (show) addViewNotContains(loadingView)
        else removeView(loadingView)
    }

    fun rtc(show: Boolean) {
        // Adds or removes the video call option in the same way; the local option stays either
        // way.
        if (show) recordTypeGroup.addViewNotContains(videoCallRecord)
        else recordTypeGroup.removeView(videoCallRecord)
    }

    /**
     * Takes free and total space in the same unit that MemoryUnit.MB.size and getFileSizeString
     * work with.
     */
    fun setStorage(free: Long, total: Long) {
        // 判断是否小于 2G，如果小于则 mbRecord 失效
        val maxAvailable = MemoryUnit.MB.size * 2048

        // Formats the free amount with getFileSizeString, passing 2, and inserts it into the
        // remainder format string.
        val remainder = free.getFileSizeString(2)
        val format = context.getString(R.string.drarara_fragment_prompt_storage_remainder_format)
        val spannable: Spannable = SpannableString.valueOf(String.format(Locale.getDefault(), format, remainder))
        // The colour span starts at index 3, so the first three characters of the formatted text
        // keep the default colour and the rest uses colorPrimary; inclusive flags extend it to
        // text inserted at either edge.
        spannable.setSpan(
            ForegroundColorSpan(context.colorFromAttr(R.attr.colorPrimary)),
            3,
            spannable.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        tvStorage.text = spannable

        // total must be non-zero: a zero total gives NaN or infinity, whose string toBigDecimal
        // rejects with NumberFormatException.
        val ratio = ((total - free).toDouble() / total).toString()
        // Example: total 3, free 1 gives "0.666…", rounded up to 0.67, then 67 after roundToInt
        // absorbs float error; rounding up means any used space below 1% still shows 1.
        storageProgressBar.progress = (ratio.toBigDecimal().setScale(2, RoundingMode.UP).toFloat() * 100).roundToInt()

        // Free space exactly equal to 2048 MB units still enables recording; anything smaller
        // disables it again.
        mbRecord.isEnabled = free >= maxAvailable
    }
}
