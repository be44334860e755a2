/*
 * Base screen for camera barcode scanning. onCreate inflates the subclass layout, builds the
 * CameraScanner with the subclass analyzer and result hooks, and asks for the camera permission if
 * it is missing. The camera opens in onResume and is released in onPause.
 */
package camera

import analyze.Request
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.drarara.base.R
import com.google.mlkit.vision.barcode.common.Barcode
import scanner.CameraScanner
import scanner.Result

/**
 * A screen that scans barcodes from the camera preview. The layout of [getLayoutId] holds a
 * SurfaceView with the id previewView; the camera runs while the screen is resumed.
 */
abstract class CameraScanActivity : AppCompatActivity() {

    /**
     * Assigned in initCameraScan. An override that does not assign it makes onResume and onPause
     * throw.
     */
    lateinit var cameraScan: CameraScanner
        private set

    abstract fun getLayoutId(): Int

    /**
     * Returning null shows the preview without analysing any frames.
     */
    abstract fun createAnalyzer(): Request<List<Barcode>>?

    abstract fun onScanResultCallback(result: Result<List<Barcode>>)

    open fun onScanResultFailure() = Unit

    open fun initCameraScan() {
        cameraScan = CameraScanner(this, findViewById(R.id.previewView), createAnalyzer(),
            { onScanResultCallback(it) }, { onScanResultFailure() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Must follow setContentView, because it looks up previewView in the inflated layout.
        initCameraScan()
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // The permission dialog pauses this screen, so onResume runs again after it closes and
        // starts the camera once permission is granted.
        if (hasCameraPermission()) cameraScan.startCamera()
    }

    override fun onPause() {
        cameraScan.stopCamera()
        super.onPause()
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
