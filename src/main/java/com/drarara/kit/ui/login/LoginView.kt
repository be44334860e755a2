/*
 * Builds a phone-number and SMS-code login screen in code. A ScrollView holds a single
 * ConstraintLayout, and every form view is added to it when that layout is first built. The views
 * point at each other by resource id, forming one vertical chain from the product icon down to the
 * login button. The input fields and the send and login controls are public so callers can read
 * the text and switch enabled state. progressBarShow and progressbarHide attach and detach a
 * spinner overlay that blocks touches on the form.
 */
package com.drarara.kit.ui.login

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.ContentLoadingProgressBar

/**
 * A ScrollView accepts only one direct child, so every view goes into constraintLayout and that
 * layout is the only view added here.
 */
class LoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {


    /**
     * These three corner images are pinned to the parent's edges by margins alone. They are not
     * part of the vertical chain, so the form's position does not move them.
     */
    internal val ivTopLeft = AppCompatImageView(context).apply {
        setImageResource(R.drawable.app_ic_fragment_login_top_left)
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            leftToLeft = parentId
            topToTop = parentId
            topMargin = 42.dp
        }
    }
    internal val ivTopRight = AppCompatImageView(context).apply {
        setImageResource(R.drawable.app_ic_fragment_login_top_right)
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            rightToRight = parentId
            topToTop = parentId
            topMargin = 100.dp
        }
    }
    internal val ivBottomLeft = AppCompatImageView(context).apply {
        setImageResource(R.drawable.app_ic_fragment_login_bottom_left)
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            leftToLeft = parentId
            bottomToBottom = parentId
        }
    }

    /**
     * This is the head of the vertical chain. Its top goes to the parent and its bottom to tvTips,
     * and each view below links to its neighbours the same way, down to mbLogin at the parent's
     * bottom.
     */
    internal val iconImage by lazy {
        AppCompatImageView(context).apply {
            id = R.id.ivProductIcon
            setImageResource(R.mipmap.app_ic_launcher)
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = constraintLayoutParams(80.dp, 80.dp) {
                leftToLeft = parentId
                rightToRight = parentId
                topToTop = parentId
                bottomToTop = R.id.tvTips
                // A value of 2 is ConstraintLayout's packed chain style, set on the chain head.
                // The chained views stay together and are centered as a group rather than spread
                // over the height.
                verticalChainStyle = 2
            }
        }
    }


    /**
     * Its width spans the parent minus 24dp on each side. The titles, both fields and the login
     * button align to tvTips, so these margins set the width of the whole form column.
     */
    internal val tips by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTips
            textSize = 23F
            setTypeface(typeface, Typeface.BOLD)
            text = "欢迎登录星河双录"
            includeFontPadding = false
            setTextColor(Color.parseColor("#162641"))
            layoutParams =
                constraintLayoutParams(matchConstraint, wrapContent) {
                    leftToLeft = parentId
                    rightToRight = parentId
                    topToBottom = R.id.ivProductIcon
                    bottomToTop = R.id.tvPhoneNumTitle
                    leftMargin = 24.dp
                    rightMargin = 24.dp
                    topMargin = 22.dp
                }
        }
    }

    internal val tvPhoneTitle = MaterialTextView(context).apply {
        id = R.id.tvPhoneNumTitle
        setTextColor(Color.parseColor("#162641"))
        textSize = 18F
        setTypeface(typeface, Typeface.BOLD)
        text = "手机号"
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            leftToLeft = R.id.tvTips
            topToBottom = R.id.tvTips
            bottomToTop = R.id.etPhoneNum
            topMargin = 32.dp

        }
    }


    /**
     * This is public so callers can read the number and watch its text.
     */
    val etPhoneNum by lazy {
        AppCompatEditText(context, null).apply {
            id = R.id.etPhoneNum
            inputType = InputType.TYPE_CLASS_NUMBER
            // The length filter stops input at 11 characters. Pasted text longer than that is cut
            // off rather than rejected.
            filters = arrayOf(InputFilter.LengthFilter(11))
            setSelectAllOnFocus(true)
            setSingleLine(true)
            maxLines = 1
            hint = "请输入手机号"
            setHintTextColor(Color.parseColor("#BEC2CC"))
            setTextColor(Color.parseColor("#24334C"))
            textSize = 14f
            // The down-focus id and IME_ACTION_NEXT together move focus from the keyboard's action
            // key to the SMS code field.
            nextFocusDownId = R.id.etSMSCode
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setPadding(0, 18.dp, 0, 18.dp)
            includeFontPadding = false
            // A ColorStateList uses the first state set that matches. The empty set must come last
            // as the fallback, giving the underline colorPrimary while focused and the fixed color
            // otherwise.
            setBackgroundTintList(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_focused),
                        intArrayOf()
                    ),
                    intArrayOf(context.colorFromAttr(R.attr.colorPrimary), Color.parseColor("#F0F0F0"))
                )
            )
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = R.id.tvTips
                rightToRight = R.id.tvTips
                topToBottom = R.id.tvPhoneNumTitle
                bottomToTop = R.id.tvSMSCodeTitle

            }
        }
    }

    internal val tvSMSCodeTitle = MaterialTextView(context).apply {
        id = R.id.tvSMSCodeTitle
        setTextColor(Color.parseColor("#162641"))
        textSize = 18F
        includeFontPadding = false
        setTypeface(typeface, Typeface.BOLD)
        text = "验证码"
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            leftToLeft = R.id.tvTips
            topToBottom = R.id.etPhoneNum
            bottomToTop = R.id.etSMSCode
            topMargin = 22.dp
        }
    }
    /**
     * The keyboard's done action shows a custom sign-in label. Handling that action is left to
     * whoever sets an editor action listener on this field.
     */
    val etSMSCode by lazy {
        EditText(context).apply {
            id = R.id.etSMSCode
            inputType = InputType.TYPE_CLASS_NUMBER
            setSelectAllOnFocus(true)
            imeOptions = EditorInfo.IME_ACTION_DONE
            setImeActionLabel(
                context.getString(R.string.app_fragment_login_action_sign_in_ime),
                EditorInfo.IME_ACTION_DONE
            )
            setSingleLine(true)
            includeFontPadding = false
            maxLines = 1
            // Codes are limited to 6 characters.
            filters = arrayOf(InputFilter.LengthFilter(6))
            gravity = Gravity.CENTER_VERTICAL
            hint = "请输入验证码"
            setHintTextColor(Color.parseColor("#BEC2CC"))
            setTextColor(Color.parseColor("#24334C"))
            textSize = 14f
            setBackgroundTintList(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_focused),
                        intArrayOf()
                    ),
                    intArrayOf(context.colorFromAttr(R.attr.colorPrimary), Color.parseColor("#F0F0F0"))
                )
            )
            setPadding(0, 18.dp, 0, 18.dp)
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                leftToLeft = R.id.tvTips
                rightToRight = R.id.tvTips
                topToBottom = R.id.tvSMSCodeTitle
                bottomToTop = R.id.tvVoiceCode
            }
        }
    }

    /**
     * This view has no id and takes no part in the chain. It is pinned to the top, bottom and
     * right of etSMSCode, so it sits over the field's right end.
     */
    val sendSMSCode by lazy {
        MaterialTextView(context).apply {
            includeFontPadding = false
            text = "获取"
            // The view starts disabled. Its text color list swaps to colorPrimary once a caller
            // sets isEnabled to true.
            isEnabled = false
            setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(context.colorFromAttr(R.attr.colorPrimary), Color.parseColor("#BEC2CC"))
                )
            )
            layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
                topToTop = R.id.etSMSCode
                bottomToBottom = R.id.etSMSCode
                rightToRight = R.id.etSMSCode
            }
        }
    }
    /**
     * This view is created eagerly, before init runs. It uses the parent's right edge with a 16dp
     * margin rather than tvTips, so it lines up differently from the form column.
     */
    val sendVoiceCode = MaterialTextView(context).apply {
        id = R.id.tvVoiceCode
        textSize = 14f
        includeFontPadding = false
        text = "收不到验证码？获取语音验证码"
        setTextColor(Color.parseColor("#BEC2CC"))
        setPadding(8.dp, 8.dp, 8.dp, 8.dp)
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            rightToRight = parentId
            topToBottom = R.id.etSMSCode
            bottomToTop = R.id.mbLogin
            rightMargin = 16.dp
        }
    }
    val mbLogin = MaterialButton(context).apply {
        id = R.id.mbLogin
        // The button starts disabled. Its tint list shows colorPrimary only in the enabled state
        // and the fixed color otherwise.
        isEnabled = false
        setText(R.string.app_fragment_login_button_log_in)
        setTextColor(context.colorFromAttr(R.attr.colorOnPrimary))
        cornerRadius = 24.dp
        textSize = 16f
        setBackgroundTintList(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(context.colorFromAttr(R.attr.colorPrimary), Color.parseColor("#F6A69B"))
            )
        )
        // The height is a fixed 62dp and the width follows tvTips. The bottom links to the parent,
        // which closes the vertical chain.
        layoutParams =
            constraintLayoutParams(matchConstraint, (62).dp) {
                leftToLeft = R.id.tvTips
                rightToRight = R.id.tvTips
                topToBottom = R.id.tvVoiceCode
                bottomToBottom = parentId
                topMargin = 16.dp
            }
    }

    /**
     * This is first read inside init. Each lazy child referenced in the block below is created at
     * that point, in the order the views are added.
     */
    private val constraintLayout by lazy {
        ConstraintLayout(context).apply {
            layoutParams = frameLayoutParams(matchParent, matchParent)
            addView(ivTopLeft)
            addView(ivTopRight)
            addView(ivBottomLeft)
            addView(iconImage)
            addView(tips)
            addView(tvPhoneTitle)
            addView(etPhoneNum)
            addView(tvSMSCodeTitle)
            addView(etSMSCode)
            addView(sendSMSCode)
            addView(sendVoiceCode)
            addView(mbLogin)
        }
    }


    /**
     * The spinner is built with a context wrapped in the AppCompat progress-bar style. It lives
     * inside progressContainer, not in the form.
     */
    internal val pbLoading by lazy {
        ContentLoadingProgressBar(ContextThemeWrapper(context, R.style.Widget_AppCompat_ProgressBar)).apply {
            // starts hidden; progressBarShow() makes it visible
            hide()
            layoutParams = frameLayoutParams(100.dp, 100.dp) { gravity = Gravity.CENTER }
        }
    }

    /**
     * The overlay fills the ConstraintLayout on all four edges. It is created only when
     * progressBarShow first runs.
     */
    private val progressContainer by lazy {
        FrameLayout(context).apply {
            // Being clickable, the overlay consumes touches so the form views beneath cannot be
            // pressed while it is attached.
            isClickable = true
            // A translation Z of 2dp draws the overlay above siblings with lower elevation, such
            // as the login button.
            setTranslationZ(2.dpFloat)
            layoutParams = constraintLayoutParams(
                matchConstraint,
                matchConstraint
            ) {
                leftToLeft = parentId
                topToTop = parentId
                rightToRight = parentId
                bottomToBottom = parentId
            }
            addView(pbLoading)
        }
    }


    /**
     * Kotlin runs init after every property initializer above, so the eagerly created views
     * already exist when constraintLayout is built.
     */
    init {
        fitsSystemWindows = true
        overScrollMode = OVER_SCROLL_NEVER
        // Fill-viewport stretches the ConstraintLayout to at least the visible height. The packed
        // chain can then center in the full screen, and scrolling starts only when content is
        // taller.
        isFillViewport = true
        addView(constraintLayout)
    }


    /**
     * Calling this several times adds the overlay only once. addView would throw if
     * progressContainer already had a parent.
     */
    fun progressBarShow() {
        if (progressContainer.parent == null) {
            constraintLayout.addView(progressContainer)
        }
        // ContentLoadingProgressBar.show may wait a short delay before the spinner appears. The
        // overlay still blocks touches from the moment it is added.
        pbLoading.show()
    }

    /**
     * This does nothing when the overlay is not attached, so extra calls or a call before any show
     * are harmless.
     */
    fun progressbarHide() {
        if (progressContainer.parent != null) {
            // Removing the container takes the spinner off screen at once, even if hide would
            // otherwise wait out its minimum display time.
            pbLoading.hide()
            constraintLayout.removeView(progressContainer)
        }

    }

}
