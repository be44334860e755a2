/*
 * Draws a round badge of three concentric circles centred in the view: a filled disc in the
 * theme's primary colour, a thick ring in the on-primary colour around it, and a faint
 * primary-coloured ring over the inner half of that ring. onMeasure keeps the view square. onDraw
 * works out every radius and stroke width from the padded size on each pass. The public setters
 * change only a paint's colour or alpha.
 */
package com.drarara.base.ui.transaction

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.drarara.base.R
import com.weltevo.base.extension.colorFromAttr
import kotlin.math.min

class CircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    /**
     * Paints are created lazily on first use, so theme colours are read from the context at that
     * point; calling a setter earlier forces creation before the value is replaced.
     */
    private val centerPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = this@CircleView.context.colorFromAttr(R.attr.colorPrimary)
        }
    }
    private val borderPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = this@CircleView.context.colorFromAttr(R.attr.colorOnPrimary)
        }
    }
    private val sandwichPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = this@CircleView.context.colorFromAttr(R.attr.colorPrimary)
            alpha = 80
        }
    }

    override fun onDraw(canvas: Canvas) {

        val cx = measuredWidth / 2f
        val cy = measuredHeight / 2f
        val width: Float = measuredWidth - paddingLeft - paddingRight.toFloat()
        val height: Float = measuredHeight - paddingTop - paddingBottom.toFloat()
        // Radius is half the smaller padded side. For a 200 by 200 view with 10 of padding all
        // round it is 90, which gives a disc of 72, a ring of width 18 centred at 81 (spanning 72
        // to 90) and a translucent ring of width 9 centred at 76.5 (spanning 72 to 81).
        val radius = min(width / 2f, height / 2f)

        canvas.drawCircle(cx, cy, radius * 0.8f, centerPaint)

        borderPaint.strokeWidth = radius * 0.2f
        canvas.drawCircle(cx, cy, radius * 0.9f, borderPaint)

        // Drawn last so its translucent stroke tints the inner half of the border ring instead of
        // being covered by it.
        sandwichPaint.strokeWidth = radius * 0.1f
        canvas.drawCircle(cx, cy, radius * 0.85f, sandwichPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Side of the square is the smaller of both sizes, except that an exact size on one axis
        // wins when the other is unspecified: width EXACTLY 300 with height AT_MOST 200 gives 200,
        // and width UNSPECIFIED with height EXACTLY 150 gives 150.
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> {
                when (heightMode) {
                    MeasureSpec.EXACTLY -> minOf(widthSize, heightSize)
                    MeasureSpec.AT_MOST -> minOf(widthSize, heightSize)
                    MeasureSpec.UNSPECIFIED -> widthSize
                    else -> widthSize
                }
            }
            MeasureSpec.AT_MOST -> {
                when (heightMode) {
                    MeasureSpec.EXACTLY -> minOf(widthSize, heightSize)
                    MeasureSpec.AT_MOST -> minOf(widthSize, heightSize)
                    MeasureSpec.UNSPECIFIED -> minOf(widthSize, heightSize)
                    else -> minOf(widthSize, heightSize)
                }
            }
            MeasureSpec.UNSPECIFIED -> {
                when (heightMode) {
                    MeasureSpec.EXACTLY -> heightSize
                    MeasureSpec.AT_MOST -> minOf(widthSize, heightSize)
                    MeasureSpec.UNSPECIFIED -> minOf(widthSize, heightSize)
                    else -> minOf(widthSize, heightSize)
                }
            }
            else -> {
                when (heightMode) {
                    MeasureSpec.EXACTLY -> heightSize
                    MeasureSpec.AT_MOST -> minOf(widthSize, heightSize)
                    MeasureSpec.UNSPECIFIED -> minOf(widthSize, heightSize)
                    else -> minOf(widthSize, heightSize)
                }
            }
        }
        setMeasuredDimension(width, width)
    }

    fun setBorderColor(borderColor: Int) {
        borderPaint.color = borderColor
    }

    fun setCenterColor(centerColor: Int) {
        centerPaint.color = centerColor
    }

    fun setSandwichAlpha(alpha: Int) {
        sandwichPaint.alpha = alpha
    }
}
