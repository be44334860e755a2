/*
 * Drives the legacy Camera API. startCamera opens the camera, and the preview starts once both
 * camera and surface exist: from startCamera if the surface is already valid, otherwise from
 * surfaceCreated. Each preview frame goes through onPreviewFrame, which lets only one analysis run
 * at a time and drops frames in between.
 */
package scanner

import analyze.Request
import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Shows the back camera's preview in [previewView] and hands its frames, one at a time, to the
 * analyzer while [analyzeImage] is set. A frame with codes goes to [onResult], one without to
 * [onFailure].
 */
@Suppress("DEPRECATION")
class CameraScanner(
    context: Context,
    private val previewView: SurfaceView,
    private val analyzer: Request<List<Barcode>>?,
    private val onResult: (Result<List<Barcode>>) -> Unit,
    private val onFailure: () -> Unit
) : SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Callers clear this to pause analysis. A result that arrives after it is cleared is dropped
     * without a beep.
     */
    var analyzeImage = true
    val beepManager: BeepManager? = BeepManager(context)

    private var camera: Camera? = null
    private var analyzing = false

    init {
        previewView.holder.addCallback(this)
    }

    fun startCamera() {
        // A second call while the camera is open does nothing.
        if (camera != null) return
        // Camera.open() takes the first back-facing camera and returns null when there is none,
        // which leaves the scanner idle.
        camera = Camera.open()?.apply {
            setDisplayOrientation(ROTATION)
            setPreviewCallback(this@CameraScanner)
        }
        // The holder reports surfaceCreated only when the surface is made. An already valid
        // surface, as when resuming after a pause, must start the preview here.
        if (previewView.holder.surface?.isValid == true) surfaceCreated(previewView.holder)
    }

    fun stopCamera() {
        camera?.apply {
            // The preview callback is cleared before release, so no frame reaches a released
            // camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // Reset so that startCamera can open the camera again.
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Keeps the camera open; only the preview stops until the surface comes back.
        camera?.stopPreview()
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        if (data == null || analyzer == null || !analyzeImage || analyzing) return
        // Frames that arrive while this is true are skipped, so the analyzer sees one frame at a
        // time.
        analyzing = true
        val size = camera.parameters.previewSize
        // Passes the same 90 degrees as the display orientation, telling the analyzer how the NV21
        // frame is turned.
        val image = InputImage.fromByteArray(data, size.width, size.height, ROTATION, InputImage.IMAGE_FORMAT_NV21)
        analyzer.analyze(image, object : Request.RequestCallback<List<Barcode>> {
            override fun onSuccess(result: List<Barcode>) {
                analyzing = false
                // Checked after the flag is reset, so a paused scan can still analyse frames once
                // analyzeImage is set again.
                if (!analyzeImage) return
                beepManager?.playBeepSoundAndVibrate()
                onResult(Result(result))
            }

            override fun onFailure() {
                analyzing = false
                this@CameraScanner.onFailure()
            }
        })
    }

    private companion object {
        const val ROTATION = 90
    }
}
