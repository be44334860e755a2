/*
 * Runs screen capture from one shared object. It asks the user for capture consent, then builds an
 * EGLRender that draws the projected screen into the encoder's surface and passes each frame on to
 * the listeners. init must run first to store the context, the listeners and the
 * MediaProjectionManager. requestScreenCapture then opens the system consent screen, and its
 * result goes to onActivityResultAndInitVirtualDisplay along with a SurfaceBean. release tears
 * down the display, the renderer, the projection and the service, and drops the listeners.
 */
package com.drarara.media.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.opengl.EGLContext
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.drarara.media.record.MediaVideoEncoder
import com.drarara.media.trtc.VideoFrameListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

object ScreenCapture {

    //=====================================ScreenRecord============================================
    const val REQUEST_CODE: Int = 0x400
    /**
     * Frame rate handed to the EGLRender constructor for each new capture.
     */
    private val TRTC_RENDER_FPS = 25

    private var mediaProjectionManager: MediaProjectionManager? = null
    /**
     * Public so it can be set from outside this object; when it is null, initVirtualDisplay leaves
     * virtualDisplay null.
     */
    var mediaProjection: MediaProjection? = null

    /**
     * Held weakly so this singleton does not keep the context alive; when get() returns null, both
     * the service start and stopService are skipped.
     */
    private lateinit var context: WeakReference<Context>

    /**
     * Becomes true on the first onUpdate of a capture, so onStart fires once per capture; release,
     * stopRender and a new consent result reset it.
     */
    var startCapturing: Boolean = false
    private var screenCaptureListener: ScreenCaptureListener? = null
    private var virtualDisplay: VirtualDisplay? = null
    /**
     * One-shot target for a JPEG snapshot, set by cutVideoImage and cleared after the next bitmap
     * write attempt.
     */
    private var thumbnailPath: String? = null

    /**
     * lateinit, so calling initVirtualDisplay before a consent result has been handled throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSurfaceBean: SurfaceBean
    private var eglRender: EGLRender? = null
    private var videoFrameListener: VideoFrameListener? = null
    var screenFrameListener : ScreenFrameListener? = null

    /**
     * Does nothing when no renderer exists; the captured image comes back through onFrameBitmap.
     */
    fun cutScreen(){
        eglRender?.cutScreen()
    }

    /**
     * The path is stored before the renderer is asked for a frame, so onFrameBitmap finds it and
     * writes the frame to that file.
     */
    fun cutVideoImage(thumbnailPath: String){
        this.thumbnailPath = thumbnailPath
        cutScreen()
    }

    /**
     * Must run before requestScreenCapture, which otherwise reports a null MediaProjectionManager
     * through onError.
     */
    fun init(
        context: Context,
        screenCaptureListener: ScreenCaptureListener,
        videoFrameListener: VideoFrameListener?
    ) {
        this.context = WeakReference<Context>(context)
        mediaProjectionManager =
            context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        this.screenCaptureListener = screenCaptureListener
        this.videoFrameListener = videoFrameListener
    }

    fun initVirtualDisplay() {
        // The renderer's decode surface is the display's output, so screen content flows into
        // EGLRender at the SurfaceBean's width, height and dpi.
        virtualDisplay = mediaProjection?.createVirtualDisplay(
            "ScreenCapture",
            mSurfaceBean.width, mSurfaceBean.height, mSurfaceBean.dpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
            eglRender?.decodeSurface,
            null,
            null
        )

        // start is called on a new thread, not on the caller's thread.
        thread {
            eglRender?.start()
        }
    }

    /**
     * 处理录屏授权结果并初始化虚拟显示
     */
    fun onActivityResultAndInitVirtualDisplay(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        surfaceBean: SurfaceBean
    ) {
        // Results with other request codes are ignored, so a host activity can forward every
        // result here.
        if (requestCode != REQUEST_CODE) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            screenCaptureListener?.onUserRefuse()
            return
        }
        if (data == null) {
            screenCaptureListener?.onError("onActivityResultAndInitVirtualDisplay, Intent data is null")
            return
        }
        this.mSurfaceBean = surfaceBean;
        // A new capture starts afresh: the last frame of an earlier capture's render thread may
        // have set the flag again after release cleared it, and onStart would then never fire.
        startCapturing = false
        // The encoder surface is null when the SurfaceBean carries no encoder.
        eglRender = EGLRender(surfaceBean.mediaVideoEncoder?.getmSurface(),
            surfaceBean.width, surfaceBean.height, TRTC_RENDER_FPS,
            object : EGLRender.OnFrameCallBack {
                override fun onFrameAvaliable(texture: Int, context: EGLContext?, width: Int, height: Int) {
                    // context!! throws if the renderer reports a null EGL context.
                    videoFrameListener?.onFrameAvailable(texture, context!!, width, height)
                }



                override fun onUpdate() {
                    mSurfaceBean.mediaVideoEncoder?.apply {
                        frameAvailableSoon()
                    }
                    if (!startCapturing) {
                        screenCaptureListener?.onStart()
                        startCapturing = true
                    }
                }

                override fun onFrameBitmap(bitmap: Bitmap?, width: Int, height: Int) {

                    // Only a pending thumbnail request triggers a write, done on the IO dispatcher
                    // inside a fresh MainScope, as a JPEG at quality 100.
                    thumbnailPath?.let {
                        MainScope().launch {
                            withContext(Dispatchers.IO) {
                                var fos: FileOutputStream? = null
                                try {
                                    fos = FileOutputStream(it)
                                    bitmap?.let {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                                    }
                                    fos.flush()
                                    fos.close()
                                } catch (e: FileNotFoundException) {
                                    e.printStackTrace()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                } finally {
                                    // Cleared whether or not the write succeeds, so each request
                                    // yields at most one file.
                                    thumbnailPath = null
                                }
                            }

                        }

                    }
                    // Every bitmap is forwarded, whether or not a thumbnail was requested.
                    screenFrameListener?.onFrameDataBack(bitmap, width, height)
                }
            })

        // From Q on, the result code and intent go to CaptureScreenService as the extras "code"
        // and "data"; this branch neither creates the projection nor calls initVirtualDisplay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.get()?.also { context ->
                val intent = Intent(context, CaptureScreenService::class.java)
                intent.putExtra("code", resultCode)
                intent.putExtra("data", data)
                ContextCompat.startForegroundService(context, intent)
            }
        } else {
            // Before Q, the projection is created here; a null result is reported through onError.
            mediaProjection = mediaProjectionManager?.getMediaProjection(resultCode, data)

            mediaProjection?.apply {
                initVirtualDisplay()
            } ?: screenCaptureListener?.onError("onActivityResultAndInitVirtualDisplay, MediaProjection is null")
        }

    }

    /**
     * The display that feeds the renderer's surface is released first, then the renderer and
     * projection are stopped.
     */
    fun release() {
        virtualDisplay?.release()
        virtualDisplay = null
        eglRender?.stop()
        mediaProjection?.stop();
        mediaProjection = null

        // Guards against release being called before init ever set the context.
        if (this::context.isInitialized) {
            context.get()?.apply {
                stopService(Intent(this, CaptureScreenService::class.java))
            }
        }
        startCapturing = false
        // Because the manager is cleared, init must run again before the next
        // requestScreenCapture.
        mediaProjectionManager = null
        screenCaptureListener = null
        screenFrameListener = null
    }

    /**
     * 请求屏幕录制
     */
    fun requestScreenCapture(activity: ComponentActivity) {
        if (mediaProjectionManager == null) {
            screenCaptureListener?.onError("requestScreenCapture, MediaProjectionManager is null")
            return
        }
        val intent = mediaProjectionManager?.createScreenCaptureIntent()
        intent?.apply {
            // A null resolve means no activity on the device handles the consent intent.
            if (activity.packageManager?.resolveActivity(
                    this,
                    PackageManager.MATCH_DEFAULT_ONLY
                ) == null
            ) {
                screenCaptureListener?.onError("requestScreenCapture, ScreenCaptureIntent is null")
            } else {
                activity.startActivityForResult(this, REQUEST_CODE)
            }
        }
    }

    /**
     * Stops only the renderer; the virtual display and the projection stay alive.
     */
    fun stopRender(){
        eglRender?.stop()
        startCapturing = false
    }

    interface ScreenCaptureListener {
        /**
         * 开始录屏
         */
        fun onStart()

        /**
         * 用户禁止录屏
         */
        fun onUserRefuse()

        /**
         * 录屏异常回调
         */
        fun onError(error: String)
    }

    /**
     * Size and dpi are shared by the virtual display and the renderer; the encoder is optional.
     */
    data class SurfaceBean(
        val width: Int,
        val height: Int,
        val dpi: Int,
        val mediaVideoEncoder: MediaVideoEncoder?
    )
}
