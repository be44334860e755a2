/*
 * Builds a QR-code card entirely in code: a 320dp-wide constraint container, centered in this
 * frame, stacks a title, a 112dp QR image, a close icon on the title row and a tips line. Child
 * views are lazy and are all created when the constructor adds the container. setTitle starts a
 * countdown that rewrites the title every second and closes the card when time runs out. close()
 * cancels that countdown and posts a CLOSE DialogActionEvent on the default EventBus, with this
 * view as its last argument.
 */
package com.drarara.record.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.util.DateTimeFormat
import com.drarara.data.util.getTimeFormat
import com.drarara.record.R
import com.drarara.record.eventbus.DialogActionEvent
import com.drarara.record.eventbus.DialogActionType
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus
import java.util.Date
import java.util.Locale

class QrCodeView : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Clickable so that taps on the card's own background are consumed here and do not reach views
     * behind it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        setBackgroundResource(R.drawable.drarara_shape_fragment_record_qr_code_signature)
        addView(container)
        elevation = 4.dpFloat
        isClickable = true
    }

    private val title by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTitle // 标题
            textSize = 13f
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(context.colorInt(R.color.drarara_black_title))
            layoutParams = constraintLayoutParams(
                width = wrapContent,
                height = wrapContent
            ) {
                topToTop = parentId
                rightToRight = parentId
                leftToLeft = parentId

                topMargin = 20.dp
                leftMargin = 24.dp
                rightMargin = 24.dp
            }
        }
    }

    private val qrCode by lazy {
        AppCompatImageView(context).apply {
            id = R.id.ivQrCode // 二维码

            layoutParams = constraintLayoutParams(112.dp, 112.dp) {
                // Chaining by id only works because the title and the QR image are siblings in the
                // same ConstraintLayout.
                topToBottom = R.id.tvTitle
                rightToRight = parentId
                leftToLeft = parentId

                topMargin = 16.dp
                leftMargin = 24.dp
                rightMargin = 24.dp
            }
        }
    }

    private val close by lazy {
        AppCompatImageView(context).apply {
            id = R.id.ivClose // 关闭

            setImageResource(R.drawable.yunacore_ic_fragment_record_close)

            layoutParams = constraintLayoutParams(24.dp, 24.dp) {
                rightToRight = parentId
                // Top and bottom are both pinned to the title, so the 24dp icon is vertically
                // centered on the title row.
                topToTop = R.id.tvTitle
                bottomToBottom = R.id.tvTitle

                rightMargin = 12.dp
            }
            // Qualified with this@QrCodeView so the call reaches the outer close() method rather
            // than the lazy close property of the same name.
            setOnClickListener { this@QrCodeView.close() }
        }
    }

    private val tips by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTips // 提示
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_black_title))
            layoutParams = constraintLayoutParams(
                width = wrapContent, height = wrapContent
            ) {
                // Tips share the title's horizontal bounds, and the parent-bottom anchor makes the
                // wrap-content container end 20dp below the tips.
                leftToLeft = R.id.tvTitle
                rightToRight = R.id.tvTitle
                topToBottom = R.id.ivQrCode
                bottomToBottom = parentId

                topMargin = 12.dp
                bottomMargin = 20.dp
            }
        }
    }

    /**
     * Seconds are converted to milliseconds: Timer(60, 1) runs for 60000 ms and ticks every 1000
     * ms. It is an inner class so that its callbacks can reach the title and close().
     */
    inner class Timer(secondsInFuture: Int, intervalInSeconds: Int) :
        CountDownTimer(secondsInFuture * 1000L, intervalInSeconds * 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // The remaining milliseconds are wrapped as a Date and formatted with FORMAT_MS. The
            // result is then inserted into the title format string.
            val timeFormat = Date(millisUntilFinished).getTimeFormat(DateTimeFormat.FORMAT_MS)
            val format =
                context.getString(R.string.drarara_fragment_record_signature_qr_code_title_format)
            title.text = String.format(Locale.getDefault(), format, timeFormat)
        }

        /**
         * Expiry goes through the same path as tapping the close icon.
         */
        override fun onFinish() = close()
    }

    private var timer: Timer? = null


    private val container by lazy {
        ConstraintLayout(context).apply {
            setBackgroundResource(R.drawable.drarara_shape_fragment_record_qr_code_signature_container) // 背景
            layoutParams = frameLayoutParams(
                width = 320.dp, height = wrapContent
            ) {
                gravity = Gravity.CENTER
            }
            addView(title)
            addView(qrCode)
            addView(close)
            addView(tips)
        }
    }


    /**
     * Any running countdown is cancelled first, so two timers never write the title at once.
     */
    fun setTitle(secondsInFuture: Int) {
        timer?.cancel()
        timer = Timer(secondsInFuture, 1).apply { start() }
    }

    /**
     * The span offsets assume the formatted text starts with role followed by exactly two
     * characters before name. For example, role "Doctor" (6 characters) and name "Li" (2
     * characters) give a span from 8 to 10, which underlines and bolds only the name.
     */
    fun setTips(role: String, name: String, @StringRes stringRes: Int) {
        val spannable = SpannableString.valueOf(
            String.format(Locale.getDefault(), context.getString(stringRes), role, name)
        )
        // INCLUSIVE_EXCLUSIVE makes the styling extend to text inserted at the span's start but
        // not at its end.
        spannable.setSpan(
            UnderlineSpan(),
            role.length + 2,
            role.length + name.length + 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            role.length + 2,
            role.length + name.length + 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        this.tips.text = spannable
    }

    fun setQrCode(bitmap: Bitmap?) {
        qrCode.setImageBitmap(bitmap)
    }

    /**
     * This method neither hides nor removes the view. Dismissal is left to whatever handles the
     * posted event.
     */
    fun close() {
        timer?.cancel()
        EventBus.getDefault().post(DialogActionEvent(DialogActionType.CLOSE, null, 0, this))
    }
}
