/*
 * A ConstraintLayout bar for a recording screen that builds all of its children in code. A round
 * switch-camera image sits on the left, with a volume icon and a volume bar to its right, and next
 * and previous step buttons sit at the right edge. Each child is created lazily and sets its own
 * id, because sibling constraints refer to those ids. The init block attaches five children, and
 * the room id label is attached only once setRTCRoomId runs. Disabling the bar hides both step
 * buttons, and the whole bar is clipped to a rounded rectangle.
 */
package com.drarara.record.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.drarara.record.view.IconTextButton
import com.weltevo.base.extension.addViewNotContains
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.drawableInt
import com.weltevo.base.extension.getDp
import com.weltevo.base.extension.getMatchConstraint
import com.weltevo.base.extension.getParentId
import com.weltevo.base.extension.getWrapContent
import com.weltevo.base.extension.resourceIdFromAttr
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.RelativeCornerSize

class RecordBottomToolView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

	/**
	 * Pinned to the parent's left edge and centred vertically by the top and bottom constraints.
	 */
	val switchCamera: ShapeableImageView by lazy {
		ShapeableImageView(context).apply {
			id = R.id.ibSwitchCamera

			val padding = getDp(4)
			setPadding(padding, padding, padding, padding)
			setImageResource(R.drawable.drarara_ic_fragment_record_switch_camera)
			val key = R.string.drarara_fragment_record_switch_camera
			contentDescription = context.getString(key)
			// The tooltipText property exists only from API 26, so older devices get just the
			// content description.
			if (Build.VERSION.SDK_INT >= 26) {
				tooltipText = context.getString(key)
			}
			val borderless = context.resourceIdFromAttr(R.attr.selectableItemBackgroundBorderless)
			setBackgroundResource(borderless)

			layoutParams = constraintLayoutParams(
				width = getWrapContent(this),
				height = getWrapContent(this)
			) {
				leftToLeft = getParentId(this)
				topToTop = getParentId(this)
				bottomToBottom = getParentId(this)
				leftMargin = getDp(8)
			}

			// A relative corner size of 0.5 is taken against the shorter side of the bounds, so a
			// 40×40 px image gets a 20 px radius and renders as a circle.
			val shapeAnimation = RelativeCornerSize(0.5F)
			shapeAppearanceModel = ShapeAppearanceModel().withCornerSize(shapeAnimation)
		}
	}

	/**
	 * The match-constraint height lets the icon span the parent between its top and bottom
	 * anchors.
	 */
	private val volumeIcon: AppCompatImageView by lazy {
		AppCompatImageView(context, null).apply {
			id = R.id.ivVolumeIcon
			setImageResource(R.drawable.drarara_ic_fragment_record_voice_open)
			layoutParams = constraintLayoutParams(
				width = getWrapContent(this),
				height = getMatchConstraint(this)
			) {
				// This anchor works because switchCamera sets its id to ibSwitchCamera when it is
				// built.
				leftToRight = R.id.ibSwitchCamera
				topToTop = getParentId(this)
				bottomToBottom = getParentId(this)
				leftMargin = getDp(16)
			}
		}
	}

	val volume: LinearProgressIndicator by lazy {
		LinearProgressIndicator(context, null).apply {
			id = R.id.pbVolume
			// Progress runs from 0 to 25, so a value of 12 fills about half of the 72 dp track.
			max = 25
			isIndeterminate = false
			trackCornerRadius = getDp(3)

			layoutParams = constraintLayoutParams(
				width = getDp(72),
				height = getDp(6)
			) {
				leftToRight = R.id.ivVolumeIcon
				topToTop = getParentId(this)
				bottomToBottom = getParentId(this)
				leftMargin = getDp(8)
			}
		}
	}

	/**
	 * The icon is placed to the right of the text, and the button is a fixed 160 dp wide and fills
	 * the bar's height.
	 */
	val nextStep: IconTextButton by lazy {
		IconTextButton(context).apply {
			id = R.id.itNextStep
			setIconIsLeft(false)
			setTextSize(16f)
			setTintColor(context.resourceIdFromAttr(R.attr.colorOnPrimary))
			setIcon(R.drawable.drarara_ic_fragment_record_step_next)
			setText(R.string.drarara_fragment_record_step_next)

			// The solid primary colour is layered under the theme's selectable background, so the
			// ripple draws on top of it. If that drawable does not resolve, a plain colour is set
			// instead.
			val drawable0 = ColorDrawable(context.colorFromAttr(R.attr.colorPrimary))
			val drawable1 = context.drawableInt(
				context.resourceIdFromAttr(R.attr.selectableItemBackground)
			)
			if (drawable1 == null) {
				setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
			} else {
				background = LayerDrawable(arrayOf(drawable0, drawable1))
			}

			layoutParams = constraintLayoutParams(
				width = getDp(160),
				height = getMatchConstraint(this)
			) {
				rightToRight = getParentId(this)
				topToTop = getParentId(this)
				bottomToBottom = getParentId(this)
			}
		}
	}

	val previousStep: IconTextButton by lazy {
		IconTextButton(context).apply {
			id = R.id.itPreviousStep
			setTextSize(16f)
			setTintColor(context.resourceIdFromAttr(R.attr.colorOnPrimary))
			setIcon(R.drawable.drarara_ic_fragment_record_step_previous)
			setText(R.string.drarara_fragment_record_step_previous)

			val drawable0 = ColorDrawable(Color.parseColor("#FF797979"))
			val drawable1 = context.drawableInt(
				context.resourceIdFromAttr(R.attr.selectableItemBackground)
			)
			if (drawable1 == null) {
				setBackgroundColor(context.colorFromAttr(R.attr.colorPrimary))
			} else {
				background = LayerDrawable(arrayOf(drawable0, drawable1))
			}

			layoutParams = constraintLayoutParams(
				width = getDp(160),
				height = getMatchConstraint(this)
			) {
				// The button sits directly left of nextStep, and the 1 dp margin leaves a thin gap
				// between the two buttons.
				rightToLeft = R.id.itNextStep
				topToTop = getParentId(this)
				bottomToBottom = getParentId(this)
				rightMargin = getDp(1)
			}
		}
	}

	val rtcRoomId: MaterialTextView by lazy {
		MaterialTextView(context).apply {
			id = R.id.tvRTCRoomId
			setTextSize(14f)

			layoutParams = constraintLayoutParams(
				width = getWrapContent(this),
				height = getWrapContent(this)
			) {
				// Because the label is anchored on both sides, between the volume bar and
				// previousStep, it is centred in the space left between them.
				leftToRight = R.id.pbVolume
				topToTop = getParentId(this)
				bottomToBottom = getParentId(this)
				rightToLeft = R.id.itPreviousStep
			}
		}
	}

	init {
		setBackgroundColor(Color.parseColor("#FFD8D8D8"))

		// The outline is computed from the view's current width and height each time it is
		// queried, so the 8 dp rounded clip follows any resize.
		clipToOutline = true
		outlineProvider = object : ViewOutlineProvider() {
			override fun getOutline(view: View, outline: Outline) {
				outline.setRoundRect(0, 0, view.width, view.height, getDp(8).toFloat())
			}
		}

		// Add order sets drawing order. rtcRoomId is left out here.
		addView(switchCamera)
		addView(volumeIcon)
		addView(volume)
		addView(nextStep)
		addView(previousStep)
	}

	/**
	 * The buttons are set to INVISIBLE rather than GONE, so they keep their space, and rtcRoomId,
	 * which is anchored to previousStep, does not shift.
	 */
	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)

		// Both step buttons are hidden while the view is disabled.
		nextStep.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
		previousStep.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
	}

	fun setRTCRoomId(id: String) {
		// The label is attached through the extension before its text is set, and the id is shown
		// after a fixed prefix.
		addViewNotContains(rtcRoomId)
		rtcRoomId.text = "房间号：$id"
	}
}
