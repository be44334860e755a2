/*
 * Copies frames that a producer draws into decodeSurface onto an output surface at a fixed rate,
 * and mirrors each frame into an offscreen 2D texture. The constructor builds the EGL context, the
 * shader program, the external texture, the offscreen texture with its framebuffer, and the
 * SurfaceTexture. It then detaches the context so that start can make it current on its own
 * thread. Each loop pass latches the newest producer frame if one has arrived. It draws that frame
 * into the framebuffer, reading it back as a Bitmap when cutScreen asked for one, draws it again
 * to the output surface, swaps, and hands the texture to the callback. stop ends the loop after
 * the current pass, and start then frees the GL and EGL objects itself.
 */
package com.drarara.media.screen

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 把虚拟显示的画面（[decodeSurface]，外部纹理）按fps的固定帧率画到编码器的surface，
 * 同时画进一个2D纹理交给TRTC（[OnFrameCallBack.onFrameAvaliable]），
 * 并在[cutScreen]之后把下一帧读成Bitmap（[OnFrameCallBack.onFrameBitmap]）。
 * EGL环境在构造时建立，[start]在调用线程上循环渲染，直到[stop]。
 */
class EGLRender(
    private val surface: Surface?,
    private val width: Int,
    private val height: Int,
    fps: Int,
    private val callBack: OnFrameCallBack
) {
    /**
     * Called on the render thread after each pass: onUpdate first, then onFrameAvaliable with the
     * offscreen texture and the context that owns it, then onFrameBitmap only on a pass that
     * served a cutScreen request.
     */
    interface OnFrameCallBack {
        fun onFrameAvaliable(texture: Int, context: EGLContext?, width: Int, height: Int)
        fun onUpdate()
        fun onFrameBitmap(bitmap: Bitmap?, width: Int, height: Int)
    }

    /**
     * Whole milliseconds between frames; fps below 1 counts as 1, so 0 gives 1000 ms, and 15 gives
     * 66 ms, slightly faster than 15 frames per second.
     */
    private val frameIntervalMs = 1000L / fps.coerceAtLeast(1)
    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE
    private var program = 0
    private var oesTexture = 0
    /**
     * Colour attachment of frameBuffer; it holds the latest drawn frame for the callback and for
     * readBitmap.
     */
    private var frameTexture = 0
    private var frameBuffer = 0
    private val surfaceTexture: SurfaceTexture
    /**
     * Starts as identity, so passes before the first producer frame sample plain coordinates;
     * afterwards it holds the SurfaceTexture transform of the latched frame.
     */
    private val texMatrix = FloatArray(16)
    /**
     * Full-screen quad in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * two floats per vertex; texCoords gives the matching 0..1 corners.
     */
    private val vertices: FloatBuffer = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
    private val texCoords: FloatBuffer = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

    @Volatile
    private var running = false

    /**
     * Set by the SurfaceTexture listener, which may run off the render thread; the loop clears it
     * before updateTexImage, so a frame arriving in between sets it again and is latched on the
     * next pass.
     */
    @Volatile
    private var frameAvailable = false

    /**
     * Set by cutScreen from any thread and consumed by a single pass of the loop.
     */
    @Volatile
    private var cutRequested = false

    /**
     * Producer side of surfaceTexture; whatever draws into it becomes oesTexture's content once
     * updateTexImage runs.
     */
    val decodeSurface: Surface?

    init {
        android.opengl.Matrix.setIdentityM(texMatrix, 0)
        eglSetup()
        program = createProgram()
        val tex = IntArray(2)
        GLES20.glGenTextures(2, tex, 0)
        oesTexture = tex[0]
        frameTexture = tex[1]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture)
        // Allocates width×height RGBA storage with no initial data so the texture can act as a
        // framebuffer attachment.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        val fb = IntArray(1)
        GLES20.glGenFramebuffers(1, fb, 0)
        frameBuffer = fb[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0)
        // Unbinds so the window or pbuffer surface stays the draw target until start binds
        // frameBuffer explicitly.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        surfaceTexture = SurfaceTexture(oesTexture).apply {
            // Producers draw at width×height, the same size as the viewport in draw.
            setDefaultBufferSize(width, height)
            // The listener only raises a flag; all GL work on the frame happens in the render
            // loop.
            setOnFrameAvailableListener { frameAvailable = true }
        }
        decodeSurface = Surface(surfaceTexture)
        // 交给渲染线程
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    }

    /**
     * Makes an ES 2 context current on the default display, with a window surface on the given
     * Surface or, without one, a width×height pbuffer so GL calls still have a drawable. The
     * config asks for 8-bit RGBA plus the recordable flag that encoder input surfaces need.
     */
    private fun eglSetup() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        check(EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) { "eglInitialize failed" }
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        // Only the first matching config is taken; it is used for both the context and the
        // surface.
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0)
        eglContext = EGL14.eglCreateContext(
            eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        eglSurface = if (surface != null) {
            EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
        } else {
            EGL14.eglCreatePbufferSurface(
                eglDisplay, configs[0], intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE), 0
            )
        }
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
    }

    private fun createProgram(): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
        GLES20.glLinkProgram(program)
        return program
    }

    private fun shader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    /** 在调用线程上渲染，直到[stop] */
    fun start() {
        running = true
        // The context was detached at the end of the constructor; it must be current on this
        // thread for updateTexImage and the draws below.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
        // Presentation timestamps and frame deadlines are both measured from this instant.
        val startNs = System.nanoTime()
        var frames = 0L
        while (running) {
            // Without a new producer frame the previous texture content is drawn again, which
            // keeps the output rate steady.
            if (frameAvailable) {
                frameAvailable = false
                surfaceTexture.updateTexImage()
                surfaceTexture.getTransformMatrix(texMatrix)
            }
            // 先画到2D纹理（给TRTC和截图），再画到编码器的surface
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
            draw()
            // The flag is read once, so the readback and the onFrameBitmap call belong to the same
            // pass.
            val cut = cutRequested
            if (cut) cutRequested = false
            // Reads while frameBuffer is still bound, so the Bitmap is the offscreen copy of this
            // frame.
            val bitmap = if (cut) readBitmap() else null
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            draw()
            // Nanoseconds since start, used as the frame time of the output surface.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, System.nanoTime() - startNs)
            EGL14.eglSwapBuffers(eglDisplay, eglSurface)
            callBack.onUpdate()
            // A consumer on another context must share with eglContext to sample frameTexture.
            callBack.onFrameAvaliable(frameTexture, eglContext, width, height)
            if (cut) callBack.onFrameBitmap(bitmap, width, height)
            frames++
            val sleepMs = startNs / 1_000_000 + frames * frameIntervalMs - System.nanoTime() / 1_000_000
            // The next deadline is startNs plus frames × interval, so lateness does not
            // accumulate. For example, with start at 0, a 66 ms interval and the third frame
            // finished at 150 ms, the loop sleeps 198 − 150 = 48 ms. A pass that ends past its
            // deadline gives a value of 0 or below, and the next pass starts at once.
            if (sleepMs > 0) {
                try {
                    Thread.sleep(sleepMs)
                } catch (e: InterruptedException) {
                    // An interrupt ends the loop as stop does and still reaches release.
                    break
                }
            }
        }
        // Runs on the render thread while the context is still current, which the GL deletions
        // need.
        release()
    }

    /**
     * Draws oesTexture through texMatrix over the whole viewport into whichever framebuffer is
     * bound; the sampler uniform is never set, so it reads texture unit 0, the unit bound here.
     */
    private fun draw() {
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val coord = GLES20.glGetAttribLocation(program, "aTexCoord")
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices)
        GLES20.glEnableVertexAttribArray(coord)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, texCoords)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coord)
    }

    /** 读出当前帧缓冲（GL的行序自下而上，按行翻转） */
    private fun readBitmap(): Bitmap {
        // Direct buffer of width × height × 4 bytes, e.g. 3,686,400 for 720×1280; a heap buffer of
        // the same size receives the flipped rows.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        val flipped = ByteBuffer.allocate(width * height * 4)
        // Row r occupies bytes r·w·4 up to (r+1)·w·4; copying from the last row to the first puts
        // the top row first, e.g. with height 2, row 1 is copied before row 0.
        for (row in height - 1 downTo 0) {
            pixels.limit((row + 1) * width * 4).position(row * width * 4)
            flipped.put(pixels)
        }
        flipped.rewind()
        // ARGB_8888 stores each pixel as R, G, B, A bytes in memory, the order glReadPixels wrote,
        // so the bytes are copied unchanged.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(flipped) }
    }

    /**
     * Only clears the flag; the loop exits at its next check after finishing the current pass and
     * its sleep, and release then runs on the render thread.
     */
    fun stop() {
        running = false
    }

    /** 下一帧读成Bitmap回调 */
    fun cutScreen() {
        // Served by at most one following pass, so repeated calls before that pass yield a single
        // Bitmap.
        cutRequested = true
    }

    /**
     * Deletes the GL objects first while the context is current, then releases the Surface and
     * SurfaceTexture, detaches the context, and destroys the EGL surface and context before
     * terminating the display.
     */
    private fun release() {
        GLES20.glDeleteFramebuffers(1, intArrayOf(frameBuffer), 0)
        GLES20.glDeleteTextures(2, intArrayOf(oesTexture, frameTexture), 0)
        GLES20.glDeleteProgram(program)
        decodeSurface?.release()
        surfaceTexture.release()
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
        EGL14.eglDestroyContext(eglDisplay, eglContext)
        EGL14.eglTerminate(eglDisplay)
    }

    companion object {
        /**
         * EGL14 has no constant for the recordable attribute, so its key is declared here.
         */
        private const val EGL_RECORDABLE_ANDROID = 0x3142

        /**
         * Passes positions through and maps texture coordinates by uTexMatrix; aTexCoord receives
         * only two components, so GL fills z with 0 and w with 1.
         */
        private const val VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec4 aTexCoord;
            uniform mat4 uTexMatrix;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = (uTexMatrix * aTexCoord).xy;
            }"""

        /**
         * Samples the external texture; the extension directive has to be the first line of the
         * source.
         */
        private const val FRAGMENT_SHADER = """#extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTexCoord;
            uniform samplerExternalOES sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, vTexCoord);
            }"""

        /**
         * Native-order direct buffer, as glVertexAttribPointer needs; the position is reset to 0
         * so reads start at the first value.
         */
        private fun floatBuffer(vararg values: Float): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }
    }
}
