/*
 * Declares the callback that receives a rendered texture with its context.
 */
package com.drarara.media.trtc

import android.opengl.EGLContext

/**
 * 渲染好的纹理帧回调
 */
interface VideoFrameListener {
    fun onFrameAvailable(textureId: Int, eglContext: EGLContext, width: Int, height: Int)
}
