/*
 * Paints a translucent black layer over the whole view, leaving a circular hole whose centre and
 * radius setCircleHollowOut gives in view coordinates.
 */
package com.drarara.record.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * 半透明遮罩，中间挖出一个圆形，用于人脸采集时对准人脸
 */
class HollowOutMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#99000000")
        style = Paint.Style.FILL
    }

    /**
     * EVEN_ODD treats the area covered by both the rectangle and the circle as outside, which
     * leaves the hole unpainted.
     */
    private val path = Path().apply { fillType = Path.FillType.EVEN_ODD }

    private var cx = 0f
    private var cy = 0f
    private var radius = 0f

    fun setCircleHollowOut(cx: Float, cy: Float, r: Float) {
        this.cx = cx
        this.cy = cy
        radius = r
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilt on every draw from the current size, so a resize needs no extra call; until a
        // circle is set, the radius is 0.
        path.reset()
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
