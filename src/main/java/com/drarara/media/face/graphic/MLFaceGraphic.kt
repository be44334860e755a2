/*
 * Draws one detected MLFace on a GraphicOverlay: a box around its border, the points of each face
 * shape joined in order by lines, and a circle at each key point. draw copies the border, and
 * translateRect shifts the copy by the overlay offsets and then scales it. paintKeyPoint maps
 * every point through translateX and translateY only. The paints are lazy, so each is built the
 * first time it is used, and the line colour of a shape comes from its shape type.
 */
package com.drarara.media.face.graphic

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.huawei.hms.mlsdk.face.MLFace
import com.huawei.hms.mlsdk.face.MLFaceShape
import com.weltevo.base.extension.getDpFloat

/**
 * @description 绘制人脸关键点
 */
class MLFaceGraphic(private val overlay: GraphicOverlay, private val face: MLFace) : Graphic(overlay) {
    private val boxPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#ffcc66")
            style = Paint.Style.STROKE
            strokeWidth = getDpFloat(1)
        }
    }

    private val keypointPaint by lazy {
        Paint().apply {
            color = Color.RED
            style = Paint.Style.FILL
            textSize = getDpFloat(2)
        }
    }

    private val textPaint by lazy {
        Paint().apply {
            color = Color.WHITE
            textSize = getDpFloat(6)
            typeface = Typeface.DEFAULT
        }
    }

    private val facePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#ffcc66")
            style = Paint.Style.STROKE
            strokeWidth = getDpFloat(1)
        }
    }

    private val eyePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#00ccff")
            style = Paint.Style.STROKE
            strokeWidth = getDpFloat(1)
        }
    }

    private val eyebrowPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#006666")
            style = Paint.Style.STROKE
            strokeWidth = getDpFloat(1)
        }
    }

    private val lipPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#990000")
            style = Paint.Style.STROKE
            strokeWidth = getDpFloat(1)
        }
    }

    private val nosePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#ffff00")
            style = Paint.Style.STROKE
            strokeWidth = getDpFloat(1)
        }
    }

    private val noseBasePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#ff6699")
            style = Paint.Style.STROKE
            strokeWidth = getDpFloat(1)
        }
    }

    // Picks the stroke paint by face shape type: eyes, eyebrows, lips, nose base, nose bridge
    private fun MLFaceShape.getPaint(): Paint {
        return when (faceShapeType) {
            2, 3 -> eyePaint
            4, 5, 6, 7 -> eyebrowPaint
            8, 9, 10, 11 -> lipPaint
            12 -> noseBasePaint
            13 -> nosePaint
            else -> facePaint
        }
    }

    private fun paintKeyPoint(canvas: Canvas) {
        // A null shape list or key-point list draws nothing instead of throwing.
        for (faceShape in face.faceShapeList ?: listOf()) {
            // Every point gets a dot, and each point except the last is joined to the next one, so
            // a shape of n points gets n − 1 segments and its outline stays open.
            faceShape.points.forEachIndexed { i, point ->
                canvas.drawPoint(translateX(point.x), translateY(point.y), boxPaint)
                if (i != faceShape.points.size - 1) {
                    faceShape.points[i + 1].let {
                        // Indexes 0, 3, 6 and so on get the 1-based labels 1, 4, 7; the last point
                        // never gets a label, even when its index is a multiple of 3.
                        if (i % 3 == 0) {
                            canvas.drawText((i + 1).toString(), translateX(point.x), translateY(point.y), textPaint)
                        }
                        canvas.drawLines(floatArrayOf(
                            translateX(point.x),
                            translateY(point.y),
                            translateX(it.x),
                            translateY(it.y)
                        ), faceShape.getPaint())
                    }
                }
            }
        }
        for (faceKeyPoint in face.faceKeyPoints ?: listOf()) {
            // Key points are only scaled and never offset, unlike the border; the 3dp radius is
            // not scaled.
            canvas.drawCircle(translateX(faceKeyPoint.point.x), translateY(faceKeyPoint.point.y), getDpFloat(3), keypointPaint)
        }
    }


    /**
     * This offsets the Rect passed in, so it changes its argument; draw passes a copy. Example:
     * left 100, right 200, widthOffset 20 and scale 2 give (100−20)·2 = 160 and (200−20)·2 = 360.
     */
    private fun translateRect(rect: Rect): Rect {
        rect.offset(-overlay.widthOffset, -overlay.heightOffset)
        var left = translateX(rect.left.toFloat())
        var right = translateX(rect.right.toFloat())
        var bottom = translateY(rect.bottom.toFloat())
        var top = translateY(rect.top.toFloat())
        // A negative scale flips the order of the edges, so they are swapped back to keep left ≤
        // right.
        if (left > right) {
            val f = left
            left = right
            right = f
        }
        // After this, top holds the larger y and bottom the smaller one; equal values are swapped
        // with no effect.
        if (!(bottom < top)) {
            val f = bottom
            bottom = top
            top = f
        }
        // The smaller y goes in as Rect's top and the larger as its bottom, so the result is
        // normalised; toInt cuts off the fractions of the scaled edges.
        return Rect(left.toInt(), bottom.toInt(), right.toInt(), top.toInt())
    }

    override fun draw(canvas: Canvas) {
        // Copying keeps face.border unchanged when translateRect offsets the rect.
        val rect = Rect(face.border)
        canvas.drawRect(translateRect(rect), boxPaint)
        // Shapes and key points are drawn after the box, so they appear on top of it.
        paintKeyPoint(canvas)
    }
}
