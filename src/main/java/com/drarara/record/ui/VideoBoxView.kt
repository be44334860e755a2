/*
 * A camera recording box built on ConstraintLayout: it stacks a full-size video preview with
 * optional overlays, a face mask, a face-count label, a running timer and two bottom captions.
 * Each child view is created lazily on first access, and only the preview is added at
 * construction. Callers switch the other children on and off in pairs: the show methods add a
 * child through addViewNotContains, and the hide methods remove it with removeView. Children are
 * created on demand and stay in memory once created, so hiding and showing again reuses the same
 * instance.
 */
package com.drarara.record.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Chronometer
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textview.MaterialTextView
import com.tencent.rtmp.ui.TXCloudVideoView
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.media.face.graphic.GraphicOverlay
import com.drarara.record.R
import com.drarara.record.view.HollowOutMaskView
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.drawableInt
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.wrapContent
import java.util.Locale

class VideoBoxView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Created and added in init, so it is the first child and draws beneath the later-added
     * overlays that share its zero elevation. Its four parent constraints with match-constraint
     * sizes make it fill the box.
     */
    val preview by lazy {
        TXCloudVideoView(context).apply {
            layoutParams = constraintLayoutParams(
                matchConstraint,
                matchConstraint,
            ) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
                bottomToBottom = parentId
            }
        }
    }

    /**
     * Public, so callers can reach the overlay directly. It fills the box the same way the preview
     * does.
     */
    val faceGraphicOverlay by lazy {
        GraphicOverlay(context).apply {
            layoutParams = constraintLayoutParams(
                matchConstraint,
                matchConstraint,
            ) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
                bottomToBottom = parentId
            }
        }
    }

    /**
     * The 1dp elevation lifts this frame above siblings with no elevation, whatever order they
     * were added in. CENTER_CROP scales the frame to cover the whole box.
     */
    private val idCardForeground by lazy {
        AppCompatImageView(context).apply {
            elevation = 1.dpFloat
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.drarara_ic_fragment_record_id_card_recognition_box)
            layoutParams = constraintLayoutParams(
                matchConstraint,
                matchConstraint,
            ) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
                bottomToBottom = parentId
            }
        }
    }

    /**
     * Fills the box, but its cut-out is set only in showFaceForeground, from the box size at that
     * moment.
     */
    private val faceForeground by lazy {
        HollowOutMaskView(context).apply {
            layoutParams = constraintLayoutParams(
                matchConstraint,
                matchConstraint,
            ) {
                topToTop = parentId
                leftToLeft = parentId
                rightToRight = parentId
                bottomToBottom = parentId
            }
        }
    }

    /**
     * Has a fixed id because the chronometer's constraints point to R.id.tvLocalFaceSize. It sits
     * in the top-left corner, inset 4dp.
     */
    private val faceSize by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvLocalFaceSize
            textSize = 12f
            gravity = Gravity.CENTER
            setTextColor(context.colorFromAttr(R.attr.colorOnPrimary))
            setBackgroundResource(R.drawable.drarara_bg_fragment_record_face_size)
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                topToTop = parentId
                leftToLeft = parentId
                topMargin = 4.dp
                leftMargin = 4.dp
            }
        }
    }

    /**
     * A translationZ of 2dp places the timer above the 1dp ID-card frame. A dot drawable sits at
     * its start edge.
     */
    private val chronometer by lazy {
        Chronometer(context).apply {
            textSize = 12f
            translationZ = 2.dpFloat
            setTextColor(context.colorInt(R.color.drarara_white))
            compoundDrawablePadding = 4.dp
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                context.drawableInt(R.drawable.drarara_ic_fragment_record_camera_dot), null, null, null
            )
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                // Anchored to the top and bottom of the face-size label, which centres the timer
                // vertically on that label's row on the right side.
                topToTop = R.id.tvLocalFaceSize
                bottomToBottom = R.id.tvLocalFaceSize
                rightToRight = parentId
                rightMargin = 8.dp
            }
        }
    }

    /**
     * Bottom-right caption, shown at half opacity on a rounded background filled with the theme's
     * colorPrimary.
     */
    private val address by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvAddress
            textSize = 10f
            setTextColor(context.colorFromAttr(R.attr.colorOnPrimary))
            setPadding(8.dp, 4.dp, 8.dp, 4.dp)
            background = MaterialShapeDrawable(
                ShapeAppearanceModel.Builder().setAllCornerSizes(4.dpFloat).build()
            ).apply {
                fillColor = context.colorStateListFromAttr(R.attr.colorPrimary)
            }
            alpha = 0.5f
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                rightToRight = parentId
                bottomToBottom = parentId
            }
        }
    }

    /**
     * Bottom-left caption, the counterpart to the address, using a drawable background instead.
     */
    private val location by lazy {
        MaterialTextView(context).apply {
            textSize = 10f
            setTextColor(context.colorFromAttr(R.attr.colorOnPrimary))
            setPadding(8.dp, 4.dp, 8.dp, 4.dp)
            setBackgroundResource(R.drawable.drarara_bg_fragment_record_location)
            alpha = 0.5f
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                leftToLeft = parentId
                bottomToBottom = parentId
            }
        }
    }

    init {
        addView(preview)
    }

    /**
     * Builds a caption naming who is in this frame and whether they are local or remote, using the
     * layout type and the viewer's role. Both when expressions have no else, so every LocationType
     * and every RoleType value must have a branch.
     */
    fun setLocation(
        type: LocationType,
        role: RoleType,
    ) {
        addViewNotContains(location)
        // For example, WITH_POLICYHOLDER with role SALESMAN takes the else branch and shows the
        // salesman and policyholder descriptions with the local suffix. The same type with INSURED
        // shows only the insured description with the remote suffix.
        location.text = when (type) {
            LocationType.WITH_POLICYHOLDER -> {
                if (role == RoleType.INSURED) {
                    "${RoleType.INSURED.desc}(远端)"
                } else {
                    "${RoleType.SALESMAN.desc}、${RoleType.POLICYHOLDER.desc}(本地)"
                }
            }
            LocationType.WITH_INSURED -> {
                if (role == RoleType.POLICYHOLDER) {
                    "${RoleType.POLICYHOLDER.desc}(远端)"
                } else {
                    "${RoleType.SALESMAN.desc}、${RoleType.INSURED.desc}(本地)"
                }
            }
            LocationType.POLICYHOLDER_WITH_INSURED -> {
                if (role == RoleType.SALESMAN) {
                    "${RoleType.SALESMAN.desc}(本地)"
                } else {
                    "${RoleType.POLICYHOLDER.desc}、${RoleType.INSURED.desc}(远端)"
                }
            }
            // Here each role sees only itself. The salesman is marked local, and the other two
            // roles are marked remote.
            LocationType.SEPARATE_EACH_OTHER -> {
                when (role) {
                    RoleType.SALESMAN -> {
                        "${RoleType.SALESMAN.desc}(本地)"
                    }
                    RoleType.POLICYHOLDER -> {
                        "${RoleType.POLICYHOLDER.desc}(远端)"
                    }
                    RoleType.INSURED -> {
                        "${RoleType.INSURED.desc}(远端)"
                    }
                }
            }
            // The role is ignored, so the caption names only the salesman as local.
            LocationType.ALL_TOGETHER -> {
                "${RoleType.SALESMAN.desc}(本地)"
            }
        }
    }

    /**
     * Adds the address caption if needed and replaces its text.
     */
    fun showAddress(location: String) {
        addViewNotContains(address)
        address.text = location
    }

    fun showCameraPreviewGraphicOverlay() {
        addViewNotContains(faceGraphicOverlay)
    }

    fun showCameraPreviewIDCardForeground() {
        addViewNotContains(idCardForeground)
    }

    /**
     * Call this after layout. Before layout, width and height are 0, so the centre and radius are
     * all 0.
     */
    fun showFaceForeground() {
        addViewNotContains(faceForeground)
        // Centres the circle and sizes it to a third of the width. For example, a 900×1200 box
        // gives centre (450, 600) and radius 300.
        faceForeground.setCircleHollowOut(width / 2f, height / 2f, width / 3f)
    }

    // 本地人脸数量
    fun showFaceSize(number: Int?) {
        // A null count removes the label instead of showing empty text.
        if (number != null) {
            faceSize.text = String.format(Locale.getDefault(), context.getString(R.string.drarara_fragment_record_face_size_format), number)
            // A count of 3 tints the label purple. A count of 0 uses the theme's colorPrimary.
            faceSize.backgroundTintList = if (number > 0) {
                context.colorStateListCompat(R.color.drarara_purple)
            } else {
                context.colorStateListFromAttr(R.attr.colorPrimary)
            }
            addViewNotContains(faceSize)
        } else {
            hideFaceSize()
        }
    }

    /**
     * Restarts from zero on every call, because the base is reset to the current elapsed realtime
     * before start().
     */
    fun startTime() {
        addViewNotContains(chronometer)
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
    }

    /**
     * Hide methods read the lazy property, so calling one before its show method creates the view
     * just to remove it. removeView does nothing for a view that is not a child.
     */
    fun hideCameraPreviewGraphicOverlay() {
        removeView(faceGraphicOverlay)
    }

    fun hideCameraPreviewIDCardForeground() {
        removeView(idCardForeground)
    }

    fun hideFaceForeground() {
        removeView(faceForeground)
    }

    fun hideFaceSize() {
        removeView(faceSize)
    }
}
