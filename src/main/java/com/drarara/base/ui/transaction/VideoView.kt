/*
 * Builds, in code, a white card that shows a dimmed video thumbnail with a play icon centred on
 * it, three label and value rows for duration, file size and recording time, and a delete button,
 * all inside one ConstraintLayout. Every child is a lazy property, and the container's lazy block
 * creates them when it adds them. The init block adds the container, so all children exist once
 * construction ends. Children constrain to each other by resource id, and callers fill the values
 * through setVideoInfo.
 */
package com.drarara.base.ui.transaction

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.data.util.DateTimeFormat
import com.drarara.data.util.getTimeFormat
import com.weltevo.base.extension.*
import java.io.File
import java.util.Date

/**
 * Callers can reach videoImage and delete directly, for example to attach click listeners, while
 * the text views stay private and are only written by setVideoInfo.
 */
class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr) {

    val videoImage by lazy {
        ShapeableImageView(context).apply {
            id = R.id.ivVideo
            scaleType = ImageView.ScaleType.CENTER_CROP
            // The placeholder picture sits under a translucent black ColorDrawable that dims it.
            // setImageURI in setVideoInfo replaces this whole LayerDrawable, so the dimming layer
            // is lost once a real thumbnail is set.
            setImageDrawable(
                LayerDrawable(
                    arrayOf(
                        context.drawableInt(R.drawable.drarara_ic_item_transaction_default_picture),
                        ColorDrawable(Color.parseColor("#5C000000"))
                    )
                )
            )
            // The 4 dp corners match the card radius that init sets.
            setShapeAppearanceModel(
                ShapeAppearanceModel.Builder(ShapeAppearanceModel())
                    .apply { setAllCornerSizes(4.dpFloat) }
                    .build()
            )
            // The thumbnail is fixed at 80 by 56 dp at the top left. The play icon, the titles and
            // tvDuration all anchor to R.id.ivVideo, so the id assigned above must stay in place.
            layoutParams = constraintLayoutParams(80.dp, 56.dp) {
                leftToLeft = parentId
                topToTop = parentId
                topMargin = 12.dp
                leftMargin = 10.dp
            }
        }
    }

    private val playImage by lazy {
        AppCompatImageView(context, null).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.drarara_ic_item_video_play)
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent
            ) {
                // Tying all four sides to the thumbnail centres the wrap-content icon over it.
                topToTop = R.id.ivVideo
                leftToLeft = R.id.ivVideo
                rightToRight = R.id.ivVideo
                bottomToBottom = R.id.ivVideo
            }
        }
    }

    private val tvDurationTitle by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvDurationTitle
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            setText(R.string.drarara_item_video_duration_title)
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent
            ) {
                leftToRight = R.id.ivVideo
                // Each title follows its value's baseline. The values stack downward from
                // tvDuration, so the titles line up with them instead of stacking on their own.
                baselineToBaseline = R.id.tvDuration
                leftMargin = 16.dp
            }
        }
    }

    private val tvFileSizeTitle by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvFileSizeTitle
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            setText(R.string.drarara_item_video_file_size_title)
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent
            ) {
                leftToLeft = R.id.tvDurationTitle
                baselineToBaseline = R.id.tvFileSize
            }
        }
    }

    private val tvRecordTimeTitle by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvRecordTimeTitle
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            setText(R.string.drarara_item_video_record_time_title)
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent
            ) {
                leftToLeft = R.id.tvDurationTitle
                baselineToBaseline = R.id.tvRecordTime
            }
        }
    }

    /**
     * The barrier follows the right edge of the widest of the three titles, so the value column
     * starts past the longest label. For example, with titles 60, 72 and 90 dp wide starting at
     * the same left edge, the values start 90 + 8 dp from that edge.
     */
    private val barrier by lazy {
        Barrier(context).apply {
            id = R.id.barrier
            type = Barrier.RIGHT
            referencedIds = intArrayOf(
                R.id.tvDurationTitle,
                R.id.tvFileSizeTitle,
                R.id.tvRecordTimeTitle
            )
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent
            )
        }
    }

    private val tvDuration by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvDuration
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))
            // Width zero (matchConstraint) stretches the value between the barrier plus 8 dp and
            // the parent's right edge minus 12 dp, so long text wraps inside that span.
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent
            ) {
                leftToRight = R.id.barrier
                topToTop = R.id.ivVideo
                rightToRight = parentId
                leftMargin = 8.dp
                rightMargin = 12.dp
            }
        }
    }

    private val tvFileSize by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvFileSize
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent
            ) {
                // tvFileSize copies tvDuration's left and right edges, as tvRecordTime does below,
                // so all three values share one column, each 4 dp under the previous one.
                leftToLeft = R.id.tvDuration
                rightToRight = R.id.tvDuration
                topToBottom = R.id.tvDuration
                topMargin = 4.dp
            }
        }
    }

    private val tvRecordTime by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvRecordTime
            textSize = 14f
            setTextColor(context.colorInt(R.color.drarara_black_content))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent
            ) {
                rightToRight = R.id.tvDuration
                leftToLeft = R.id.tvDuration
                topToBottom = R.id.tvFileSize
                topMargin = 4.dp
            }
        }
    }

    val delete by lazy {
        MaterialButton(context, null).apply {
            layoutParams = constraintLayoutParams(
                56.dp,
                40.dp
            ) {
                // The button's top hangs 12 dp below tvRecordTime and its bottom is pinned to the
                // parent, which sets the height of the wrap-content container.
                topToBottom = R.id.tvRecordTime
                rightToRight = parentId
                bottomToBottom = parentId
                topMargin = 12.dp
                rightMargin = 12.dp
                bottomMargin = 12.dp
            }
            textSize = 14f
            cornerRadius = 2.dp
            strokeWidth = 1.dp
            // The outline and text use the theme's colorPrimary, while the fill is tinted with a
            // fixed pink colour.
            strokeColor =
                context.colorStateListFromAttr(R.attr.colorPrimary)
            backgroundTintList =
                context.colorStateListCompat(R.color.drarara_pink)
            // The button's default padding is replaced by 1 dp on every side inside its fixed 56
            // by 40 dp size.
            val padding = 1.dp
            setPadding(padding, padding, padding, padding)
            setText(R.string.drarara_item_video_delete)
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
        }
    }

    private val container by lazy {
        ConstraintLayout(context).apply {
            layoutParams = frameLayoutParams(
                matchParent,
                wrapContent
            )
            // Each addView reads a lazy property, so this block is where every child view is first
            // built.
            addView(videoImage)
            addView(playImage)
            addView(tvDurationTitle)
            addView(tvFileSizeTitle)
            addView(tvRecordTimeTitle)
            addView(barrier)
            addView(tvDuration)
            addView(tvFileSize)
            addView(tvRecordTime)
            addView(delete)
        }
    }

    init {
        radius = 4.dpFloat
        elevation = 0f
        // Zero elevation with a white background leaves only the 4 dp corner radius to set the
        // card apart from its parent.
        setCardBackgroundColor(context.colorInt(R.color.drarara_white))
        // Adding the container here forces the whole view tree to be built during construction
        // instead of at first access.
        addView(container)
    }

    fun setVideoInfo(thumbnailPath: String, duration: Long, fileSize: Long, recordTime: Long) {
        // formatElapsedTime expects seconds, so a duration of 125 shows as 02:05, and 3725 shows
        // as 1:02:05.
        tvDuration.text = DateUtils.formatElapsedTime(duration)
        // recordTime is taken as epoch milliseconds, the unit that Date(Long) uses.
        tvRecordTime.text = Date(recordTime).getTimeFormat(DateTimeFormat.FORMAT_YMDHM)
        tvFileSize.text = fileSize.getFileSizeString(2)
        // The path is wrapped as a file URI and decoded by the ImageView itself, replacing the
        // dimmed placeholder.
        videoImage.setImageURI(Uri.fromFile(File(thumbnailPath)))
    }
}
