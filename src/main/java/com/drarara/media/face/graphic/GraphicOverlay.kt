/*
 * A view that keeps a set of graphics and calls draw on each of them every time it draws itself.
 * Callers can add, remove or clear graphics and set scale and offset from any thread; each change
 * happens under mLock and then asks for a redraw with postInvalidate. Graphics read the scale when
 * they map coordinates, and MLFaceGraphic also reads the offsets.
 */
package com.drarara.media.face.graphic

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class GraphicOverlay : View{
    private val mLock = Any()
    /**
     * A HashSet holds a graphic added twice only once, and the order in which graphics are drawn
     * is not fixed.
     */
    private val mGraphics = HashSet<Graphic>()
    /**
     * Scale starts at 1 and both offsets start at 0, so coordinates pass through unchanged until
     * setScale or setOffset is called.
     */
    var widthScale = 1.0f
        private set
    var heightScale = 1.0f
        private set
    var heightOffset = 0
        private set
    var widthOffset = 0
        private set

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle : Int) : super(context, attrs, defStyle)

    fun add(graphic: Graphic) {
        synchronized(mLock) {
            mGraphics.add(graphic)
        }
        postInvalidate()
    }

    fun clear() {
        synchronized(mLock) {
            mGraphics.clear()
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The analyser adds and clears graphics on its own thread, so drawing takes the same lock.
        synchronized(mLock) {
            val graphicsRef = mGraphics
            for (graphic in graphicsRef) {
                graphic.draw(canvas)
            }
        }
    }

    fun remove(graphic: Graphic) {
        synchronized(mLock) {
            mGraphics.remove(graphic)
        }
        postInvalidate()
    }

    /**
     * The view does not apply these offsets itself; graphics read them when they draw.
     */
    fun setOffset(widthOffset: Int, heightOffset: Int) {
        synchronized(mLock) {
            this.widthOffset = widthOffset
            this.heightOffset = heightOffset
            postInvalidate()
        }
    }

    fun setScale(widthScale: Float, heightScale: Float) {
        synchronized(mLock) {
            this.widthScale = widthScale
            this.heightScale = heightScale
            postInvalidate()
        }
    }
}
