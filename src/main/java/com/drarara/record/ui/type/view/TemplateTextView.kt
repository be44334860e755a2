/*
 * Shows one tip item as a row: an audio button on the left, a text column in the middle and a
 * check button on the right, linked to each other through constraint ids. The child views are
 * created lazily and added in init. addTopView can later insert a vertical container above the
 * text column and re-anchor the column under it. setTipWrapModel binds one entry of a
 * TipWrapModel: icons, enabled state, HTML text and tint. Its click handlers post
 * RecordActionEvent objects to the default EventBus, so the handling code must subscribe there.
 */
package com.drarara.record.ui.type.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.drarara.data.model.Template
import com.drarara.record.R
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.TipItemModel
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.eventbus.RecordActionEvent
import com.drarara.record.eventbus.RecordActionType
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.drawableInt
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import org.greenrobot.eventbus.EventBus

class TemplateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Pinned left and right to llContainer, so it always spans the same width as the text column.
     * It only joins the hierarchy on the first addTopView call.
     */
    private val topContainer by lazy {
        LinearLayout(context).apply {
            id = R.id.llTopContainer
            orientation = LinearLayout.VERTICAL
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                leftToLeft = R.id.llContainer
                topToTop = parentId
                rightToRight = R.id.llContainer
            }
        }
    }

    /**
     * Its right edge is constrained to the text column's left, and the column's left is
     * constrained back to ivAudio, which forms a horizontal chain between the two.
     */
    private val audio by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivAudio
            background = context.drawableInt(R.drawable.drarara_ic_item_tip_audio_play)
            layoutParams = constraintLayoutParams(24.dp, 24.dp) {
                topToTop = R.id.llContainer
                leftToLeft = parentId
                rightToLeft = R.id.llContainer

                leftMargin = 12.dp

                topMargin = 8.dp
            }
        }
    }

    /**
     * Because the width is matchConstraint, the column fills whatever space is left between
     * ivAudio and ivCheck. The first access to this property also creates `text` through
     * addView(text).
     */
    val textContainer by lazy {
        LinearLayout(context).apply {
            id = R.id.llContainer
            orientation = LinearLayout.VERTICAL
            setPadding(12.dp, 10.dp, 12.dp, 10.dp)
            setBackgroundResource(R.drawable.drarara_shape_fragment_record_item_background)
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                leftToRight = R.id.ivAudio

                topToTop = parentId
                rightToLeft = R.id.ivCheck

                leftMargin = 8.dp

                rightMargin = 8.dp
            }
            addView(text)
        }
    }

    private val text by lazy {
        MaterialTextView(context).apply {
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_black_content))
            linksClickable = true

            layoutParams = linearLayoutParams(matchParent, wrapContent)
        }
    }

    /**
     * The top and bottom are both bound to llContainer, so the 16dp icon stays vertically centred
     * on the text column, however tall the column grows.
     */
    private val check by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivCheck
            background = context.drawableInt(R.drawable.drarara_ic_item_tip_audio_uncheck)
            layoutParams = constraintLayoutParams(16.dp, 16.dp) {
                rightToRight = parentId
                leftToRight = R.id.llContainer
                topToTop = R.id.llContainer
                bottomToBottom = R.id.llContainer

                rightMargin = 12.dp
            }
        }
    }

    /**
     * These lazy accesses create every child at construction time. The constraints use ids rather
     * than add order, so the order here does not affect placement.
     */
    init {
        addView(audio)
        addView(textContainer)
        addView(check)
    }

    fun addTopView(view: View) {
        // -1 means topContainer is not a child yet, so the re-anchoring runs only once. Later
        // calls just append views to the existing container.
        if (indexOfChild(topContainer) == -1) {
            addViewNotContains(
                topContainer
            )
            // Place the text container below the top container once it is shown
            textContainer.layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                leftToRight = R.id.ivAudio
                // This replaces the old topToTop = parentId. ivAudio and ivCheck are anchored to
                // llContainer, so they move down along with it.
                topToBottom = R.id.llTopContainer
                rightToLeft = R.id.ivCheck


                leftMargin = 8.dp

                rightMargin = 8.dp
                topMargin=8.dp

            }

        }
        topContainer.addViewNotContains(view)
    }

    fun setTipWrapModel(
        item: TipWrapModel,
        itemIndex: Int,
    ) {
        val tip = item.tip
        val template = tip.template
        // itemIndex must be within items, and that entry must be a TipItemModel, or this line
        // throws.
        val tipItem = item.items[itemIndex] as TipItemModel

        audio.setBackgroundResource(
            when (tipItem.audioPlayState) {
                AudioPlayState.PLAYING -> R.drawable.drarara_ic_item_tip_audio_pause
                else -> R.drawable.drarara_ic_item_tip_audio_play
            }
        )
        check.setBackgroundResource(
            when (tipItem.checkState) {
                CheckState.CHECKED -> R.drawable.drarara_ic_item_tip_audio_checked
                else -> R.drawable.drarara_ic_item_tip_audio_uncheck
            }
        )

        // Checking is only possible while handling, and after the audio was played when voice is available
        check.isEnabled = if (item.tip.canPlayVoice) {
            // For example, with voice available, PLAYED with HANDLING enables the check button,
            // while PLAYING with HANDLING leaves it disabled.
            tipItem.audioPlayState == AudioPlayState.PLAYED && tipItem.checkState == CheckState.HANDLING
        } else {
            tipItem.checkState == CheckState.HANDLING

        }

        // Index 0 always shows speechContent. A later index shows signSpeech only for a
        // Template.SignatureVoice template. The N-and-above branch passes FROM_HTML_MODE_LEGACY,
        // and older versions use the overload without flags.
        text.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

                Html.fromHtml(
                    (if (itemIndex > 0 && template is Template.SignatureVoice) template.signSpeech else template.speechContent)
                     ,
                    Html.FROM_HTML_MODE_LEGACY,
                    null,
                    null,
                )
            else Html.fromHtml(
                (if (itemIndex > 0 && template is Template.SignatureVoice) template.signSpeech else template.speechContent)
                 ,
                null, null
            )

        // Both branches set SRC_IN, so the tint colour replaces the icon's own colour: light blue
        // for auto-chosen tips, red otherwise. The tint is set on every bind.
        if (item.tip.isAutoChoose) {
            check.backgroundTintMode = PorterDuff.Mode.SRC_IN
            check.backgroundTintList =
                ColorStateList.valueOf(context.colorInt(R.color.drarara_light_blue))
        } else {
            check.backgroundTintMode = PorterDuff.Mode.SRC_IN
            check.backgroundTintList =
                ColorStateList.valueOf(context.colorInt(R.color.drarara_red))
        }

        // The listeners capture this bind's item and itemIndex. Rebinding replaces them, so a
        // click always reports the latest data.
        audio.setOnClickListener {
            EventBus.getDefault().post(RecordActionEvent(RecordActionType.AUDIO_PLAY, item, itemIndex))
        }

        check.setOnClickListener {
            EventBus.getDefault().post(RecordActionEvent(RecordActionType.CHECK, item, itemIndex))
        }

        // A fresh movement method is created on each bind. Its listener sends link taps in the
        // HTML text to handleUrlClick.
        val builder = BetterLinkMovementMethod.newInstance()

        builder.setOnLinkClickListener { textView, url ->
            handleUrlClick(
                item, itemIndex, textView, url
            )
        }

        text.movementMethod = builder

    }

    /**
     * Posts a URL_CLICK event carrying the tapped url. Returning true tells
     * BetterLinkMovementMethod that the click was handled, so it skips its default link action.
     */
    private fun handleUrlClick(
        tipWrapModel: TipWrapModel,
        i: Int,
        textView: TextView,
        url: String
    ): Boolean {

        val actionType = RecordActionEvent(RecordActionType.URL_CLICK, tipWrapModel, i, url)

        EventBus.getDefault().post(actionType)
        return true
    }


}
