/*
 * Base for anything drawn on a GraphicOverlay: subclasses implement draw and turn source
 * coordinates into view coordinates by multiplying by the overlay's current width or height scale.
 */
package com.drarara.media.face.graphic

import android.graphics.Canvas

abstract class Graphic(private val overlay: GraphicOverlay) {
    abstract fun draw(canvas: Canvas)

    private fun scaleX(horizontal: Float): Float {
        return horizontal * overlay.widthScale
    }

    private fun scaleY(vertical: Float): Float {
        return vertical * overlay.heightScale
    }

    fun translateX(x: Float): Float {
        return scaleX(x)
    }

    fun translateY(y: Float): Float {
        return scaleY(y)
    }
}
