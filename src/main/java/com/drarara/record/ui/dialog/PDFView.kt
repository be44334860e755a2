/*
 * A ConstraintLayout that shows a PDF file in a dialog, with a title bar, a close button or a
 * countdown in its place, optional audio buttons and a tip banner the user can dismiss.
 * setTipWrapModel takes a model, resets the read and hint state, starts the countdown if one is
 * set, adds audio buttons when broadcast is "Y" and loads the file into the barteksc viewer. Page
 * scrolls mark the document as read and post page-change events. updateState syncs the play icon,
 * read flag and page from a newer model. close() may first show one-time hints, then marks the
 * link completed when it is finished and posts CLOSE, all through the default EventBus.
 */
package com.drarara.record.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.util.DateTimeFormat
import com.drarara.data.util.getTimeFormat
import com.drarara.record.R
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.currentItem
import com.drarara.record.data.model.PDFWrapModel
import com.drarara.record.data.type.UrlType
import com.drarara.record.eventbus.DialogActionEvent
import com.drarara.record.eventbus.DialogActionType
import com.drarara.record.eventbus.RecordMessageEvent
import com.drarara.record.ui.type.view.TemplateTitleView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Date

class PDFView : ConstraintLayout {

    /**
     * Its id R.id.tvPDFTitle anchors the close button, the countdown text and the tip banner, so
     * those constraints only resolve because the constructor adds this view to the layout.
     */
    private val title by lazy { TemplateTitleView(context).apply {
        id = R.id.tvPDFTitle
        setTitleTintColor(context.colorInt(R.color.drarara_white))
        setBackgroundColor(context.colorInt(R.color.drarara_light_blue))
        layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
            leftToLeft = parentId
            rightToRight = parentId
            topToTop = parentId
        }
    } }

    /**
     * This button is added only by loadCountDownTimerView when there is no countdown, or by
     * CloseTimer.onFinish. A click calls close(), which may only show a hint. The 1:1 ratio and a
     * height matched to the title keep it square.
     */
    private val close by lazy { AppCompatImageButton(context, null).apply {
        id = R.id.ibClose
        setImageResource(R.drawable.drarara_ic_fragment_record_dialog_close)
        setBackgroundColor(context.colorInt(android.R.color.transparent))
        onClick { close() }
        setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
        imageTintList = ColorStateList.valueOf(context.colorInt(R.color.drarara_white))
        layoutParams = constraintLayoutParams(wrapContent, matchConstraint) {
            topToTop = R.id.tvPDFTitle
            bottomToBottom = R.id.tvPDFTitle
            rightToRight = R.id.tvPDFTitle
            dimensionRatio = "1:1"
            rightMargin = 8.dp
        }
    } }

    /**
     * Sits at the title's right edge, where close will go, while a countdown runs.
     * CloseTimer.onFinish swaps it for close.
     */
    private val tvCloseTimer by lazy { MaterialTextView(context).apply {
        textSize = 14f
        setTextColor(context.colorInt(R.color.drarara_orange))
        layoutParams = constraintLayoutParams(wrapContent, wrapContent) {
            topToTop = R.id.tvPDFTitle
            bottomToBottom = R.id.tvPDFTitle
            rightToRight = R.id.tvPDFTitle
            rightMargin = 12.dp
        }
    }
    }

    /**
     * Fills the area below the title. playState and restartPlay are later added here too, so their
     * constraints to R.id.pdfView resolve against a sibling.
     */
    private val container by lazy { ConstraintLayout(context).apply {
        setPadding(4.dp, 4.dp, 4.dp, 4.dp)
        setBackgroundResource(R.drawable.drarara_ic_fragment_record_dialog_stroke_box)
        layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
            leftToLeft = parentId
            rightToRight = parentId
            topToBottom = R.id.tvPDFTitle
            bottomToBottom = parentId
        }
        addView(pdf)
    } }

    /**
     * The fully qualified name avoids a clash with this class, which is also called PDFView.
     */
    private val pdf by lazy {
        com.github.barteksc.pdfviewer.PDFView(context, null).apply {
            id = R.id.pdfView
            layoutParams = constraintLayoutParams(matchConstraint, matchConstraint) {
                leftToLeft = parentId
                rightToRight = parentId
                topToTop = parentId
                bottomToBottom = parentId
            }
        }
    }

    /**
     * Its icon and tint are set only in setPlayState. It sits 24dp square at the top-left of the
     * pdf view.
     */
    private val playState by lazy {
        AppCompatImageButton(context, null).apply {
            id = R.id.ibPlayState
            setBackgroundResource(R.drawable.drarara_shape_fragment_record_pdf_top_button)
            layoutParams = constraintLayoutParams(24.dp, 24.dp) {
                leftToLeft = R.id.pdfView
                topToTop = R.id.pdfView
                topMargin = 8.dp
                leftMargin = 12.dp
            }
        }
    }


    /**
     * Placed to the right of playState and centered on it vertically through the top and bottom
     * constraints.
     */
    private val restartPlay by lazy {
        AppCompatImageButton(context, null).apply {
            id = R.id.ibRestartPlay
            setImageResource(R.drawable.drarara_ic_fragment_record_pdf_restart_play)
            setBackgroundResource(R.drawable.drarara_shape_fragment_record_pdf_top_button)
            layoutParams = constraintLayoutParams(24.dp, 24.dp) {
                topToTop = R.id.ibPlayState
                bottomToBottom = R.id.ibPlayState
                leftToRight = R.id.ibPlayState
                leftMargin = 8.dp
            }
        }
    }


    /**
     * A banner at the bottom that spans the title's width. It is added last in the constructor, so
     * it draws above the PDF. Once its close icon removes it, nothing in this class adds it back.
     */
    private val pdfReadTipsContainer by lazy {
        LinearLayout(context).apply {
            setBackgroundColor(Color.parseColor("#FDF6EC"))
            bringToFront()
            layoutParams = constraintLayoutParams(matchConstraint, wrapContent) {
                bottomToBottom = parentId
                rightToRight = R.id.tvPDFTitle
                leftToLeft = R.id.tvPDFTitle
                gravity = Gravity.CENTER_VERTICAL
            }
            addView(pdfReadTips)
            addView(closePdfReadTips)
        }
    }

    private val pdfReadTips by lazy {
        MaterialTextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            textSize = 14F
            setText(R.string.drarara_fragment_record_pdf_read_tips)
            setTextColor(Color.parseColor("#E6A23C"))
            setPadding(12.dp, 4.dp, 12.dp, 4.dp)
            layoutParams = linearLayoutParams(wrapContent, wrapContent) {
                // Weight 1 lets the text take the remaining width, which pushes the close icon to
                // the right end.
                weight = 1F
            }
        }
    }

    private val closePdfReadTips by lazy {
        AppCompatImageView(context, null).apply {
            setImageResource(R.drawable.drarara_ic_fragment_record_dialog_close)
            imageTintList = ColorStateList.valueOf(Color.parseColor("#BCBCBC"))
            setPadding(4.dp, 4.dp, 4.dp, 4.dp)
            layoutParams = linearLayoutParams(wrapContent, wrapContent)
        }
    }

    /**
     * Kept so that a new model or close() can cancel a countdown that is still running.
     */
    private var timer: CloseTimer? = null

    /**
     * Replaced by setTipWrapModel and updateState. While it is null, close() posts nothing and
     * postDialogEvent does nothing.
     */
    private var pdfWrapModel: PDFWrapModel? = null

    private var itemIndex = 0

    /**
     * Zero means the not-read hint has not been shown yet for the current model.
     */
    private var scanToastCount = 0

    private var signToastCount = 0

    /**
     * Zero means the audio-not-finished hint may show. setPlayState resets it whenever playback is
     * PLAYING or RESUME.
     */
    private var isPlayedToastCount = 0

    /**
     * Once true it stays true until setTipWrapModel resets it. It is set by onPageScrolled or
     * copied from a model in updateState.
     */
    private var isReadFinished = false

    /**
     * The last page reported through PDF_PAGE_CHANGE. It is compared with each scroll callback so
     * that only real page changes are posted.
     */
    private var currentPage = 0


    /**
     * Both shorter constructors chain to the three-argument one, where the child views are built.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Add order sets the drawing order, so the banner ends up above the container.
        addView(title)
        addView(container)
        addView(pdfReadTipsContainer)
        // Being clickable makes this view take touches, so they don't reach views underneath it.
        isClickable = true
        closePdfReadTips.onClick {
            removeView(pdfReadTipsContainer)
        }
    }

    /**
     * Seconds become milliseconds for CountDownTimer. For example, CloseTimer(5) runs 5000 ms and
     * ticks every 1000 ms.
     */
    inner class CloseTimer(second: Int, interval: Int = 1) :
        CountDownTimer(second * 1000L, interval * 1000L) {

        override fun onTick(millisUntilFinished: Long) {
            // The remaining milliseconds are wrapped in a Date and rendered through getTimeFormat
            // with FORMAT_S.
            tvCloseTimer.text = Date(millisUntilFinished).getTimeFormat(DateTimeFormat.FORMAT_S)
        }

        override fun onFinish() {
            // addViewNotContains keeps close from being added a second time.
            removeView(tvCloseTimer)
            addViewNotContains(close)
        }
    }

    private fun loadCountDownTimerView(model: PDFWrapModel) {
        val timer = model.urlModel.countDown
        // A null or non-positive countDown shows the close button at once. For example, countDown
        // 0 gives close, while 10 gives a 10-second countdown.
        if (timer == null || timer <= 0) {
            addViewNotContains(close)
        } else {
            addViewNotContains(tvCloseTimer)
            // Cancelling the old timer first keeps two countdowns from writing to the same text
            // view.
            this@PDFView.timer?.cancel()
            this@PDFView.timer = CloseTimer(timer).apply {
                start()
            }
        }
    }

    private fun loadPDF(path: String) {
        // Scroll events go to onPageScrolled. Load and page errors are only printed.
        pdf.fromFile(File(path))
            .onPageScroll(::onPageScrolled)
            .scrollHandle(DefaultScrollHandle(context))
            .onError(::onLoadError)
            .onPageError(::onPageLoadError)
            .load()
    }

    private fun loadVoiceView(model: PDFWrapModel) {
        // Audio controls are added only when broadcast is exactly "Y".
        if (model.urlModel.broadcast == "Y") {
            container.addViewNotContains(restartPlay)
            container.addViewNotContains(playState)
            setPlayState(model.audioPlayState)
            restartPlay.onClick {
                postDialogEvent(DialogActionType.AUDIO_REPLAY)
            }
            playState.onClick {
                playOnclick()
            }
            // Requests playback right away. It reads this.pdfWrapModel, which setTipWrapModel
            // assigns before calling here. For example, NOT_PLAYED posts AUDIO_PLAY.
            playOnclick()
        }
    }

    /**
     * Maps the current state to the opposite action: PLAYING or RESUME pauses, PLAYED replays, and
     * the rest play. Nothing is posted if the model or its state is null.
     */
    private fun playOnclick() {
        pdfWrapModel?.audioPlayState?.let {
            when (it) {
                AudioPlayState.NOT_PLAYED -> DialogActionType.AUDIO_PLAY
                AudioPlayState.PLAYING -> DialogActionType.AUDIO_PAUSE
                AudioPlayState.PLAYED -> DialogActionType.AUDIO_REPLAY
                AudioPlayState.PAUSE -> DialogActionType.AUDIO_PLAY
                AudioPlayState.RESUME -> DialogActionType.AUDIO_PAUSE
                AudioPlayState.STOP -> DialogActionType.AUDIO_PLAY
            }
        }?.also { type ->
            postDialogEvent(type)
        }
    }

    /**
     * Only the icon and tint change here. PLAYING or RESUME also clears the audio hint counter so
     * close() can warn again.
     */
    private fun setPlayState(state: AudioPlayState) {
        when (state) {
            AudioPlayState.PLAYING, AudioPlayState.RESUME -> {
                playState.setImageResource(R.drawable.drarara_ic_fragment_record_pdf_pause)
                playState.setBackgroundResource(R.drawable.drarara_shape_fragment_record_pdf_top_button)
                playState.backgroundTintList = context.colorStateListFromAttr(R.attr.colorPrimary)
                isPlayedToastCount = 0
            }
            else -> {
                playState.setImageResource(R.drawable.drarara_ic_fragment_record_pdf_play)
                playState.setBackgroundResource(R.drawable.drarara_shape_fragment_record_pdf_top_button)
                playState.backgroundTintList = context.colorStateListCompat(R.color.drarara_dark_blue)
            }
        }
    }

    private fun showToast(resId: Int) {
        // The message goes out as a RecordMessageEvent. Showing it is left to whoever subscribes
        // on the default bus.
        EventBus.getDefault().post(RecordMessageEvent(context.getString(resId)))
    }

    fun close() {
        // The first close attempt before the audio or the document is finished only shows a hint.
        pdfWrapModel?.also {
            // isPlayedToastCount is zeroed on PLAYING or RESUME and raised when this hint shows,
            // so the hint shows once until playback starts again.
            if (it.urlModel.broadcast == "Y" && it.audioPlayState != AudioPlayState.PLAYED && isPlayedToastCount == 0) {
                isPlayedToastCount += 1
                showToast(R.string.drarara_fragment_record_pdf_not_play_finished)
                return
            }
            // For example, with broadcast "Y" and state PAUSE, the first call shows the audio
            // hint. The second call passes that check, and for an unread PDF it shows the scan
            // hint. The third call closes.
            when (it.urlModel.type) {
                UrlType.PDF, UrlType.PDF_SIGNATURE -> {
                    if (!isReadFinished && scanToastCount == 0) {
                        showToast(R.string.drarara_fragment_record_pdf_not_scan_finished)
                        scanToastCount += 1
                        return
                    }
                }
                else -> {}
            }
        }
        // The countdown is cancelled before closing so its onFinish can't touch the view
        // afterwards.
        timer?.cancel()
        pdfWrapModel?.also {
            // With audio, finishing needs both PLAYED and a read document. Without audio, reading
            // the document is enough.
            val isFinished = if (it.urlModel.broadcast == "Y") {
                it.audioPlayState == AudioPlayState.PLAYED && isReadFinished
            } else {
                isReadFinished
            }
            if (isFinished) {
                // The link is marked completed only when it is finished. CLOSE is posted either
                // way, as long as a model is set.
                it.tipWrapModel.currentItem.linkCompleted(it.linkIndex)
            }
            postDialogEvent(DialogActionType.CLOSE)
        }
    }

    /**
     * The scan and sign hint counters and isReadFinished restart for each new model, but
     * currentPage carries over.
     */
    fun setTipWrapModel(pdfWrapModel: PDFWrapModel, itemIndex: Int) {
        scanToastCount = 0
        isReadFinished = false
        signToastCount = 0
        // Assigned before loadVoiceView, because playOnclick and postDialogEvent read this field.
        this.pdfWrapModel = pdfWrapModel
        this.itemIndex = itemIndex
        // A null fileName gives an empty subtitle.
        title.setSubtitle(pdfWrapModel.urlModel.fileName ?: "", color = context.colorInt(R.color.drarara_white))
        loadCountDownTimerView(pdfWrapModel)
        loadVoiceView(pdfWrapModel)
        loadPDF(pdfWrapModel.pdf)
    }

    /**
     * Sends this view, the tipWrapModel and its handleIndex. page is set only for PDF_PAGE_CHANGE.
     */
    private fun postDialogEvent(type: DialogActionType, page: Int? = null) {
        pdfWrapModel?.also {
            EventBus.getDefault().post(
                DialogActionEvent(type, it.tipWrapModel, it.tipWrapModel.handleIndex, this, page)
            )
        }
    }

    fun updateState(model: PDFWrapModel) {
        setPlayState(model.audioPlayState)
        // The read flag can only go from false to true here. A model that reports unread doesn't
        // clear it.
        if (!isReadFinished) {
            isReadFinished = model.isReadFinished
        }
        // Jumps, with animation, only when the viewer shows a different page, so matching pages
        // cause no jump.
        if (model.currentPage != pdf.currentPage) {
            pdf.jumpTo(model.currentPage, true)
        }
        // The stored model is replaced only after the checks above are done.
        pdfWrapModel = model
    }

    private fun onLoadError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onPageLoadError(page: Int, throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onPageScrolled(page: Int, progress: Float) {
        // Scrolling past 90% of the last page counts as having read the document.
        if (page == pdf.pageCount - 1 && progress > 0.9) {
            isReadFinished = true
        }
        // For example, scrolling within page 2 after page 2 was reported posts nothing. Moving to
        // page 3 posts once and stores 3.
        if (page != currentPage && pdfWrapModel != null) {
            postDialogEvent(DialogActionType.PDF_PAGE_CHANGE, page)
            currentPage = page
        }
    }
}
