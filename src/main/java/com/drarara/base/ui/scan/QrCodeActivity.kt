/*
 * Shows a scanner screen that reads a barcode either from the live camera or from a picture chosen
 * in the gallery, and returns its raw text to the calling activity. Camera results arrive in
 * onScanResultCallback. A gallery pick goes through pickImage to onUriResult, which decodes the
 * picture into a bitmap and hands it to processImage for an ML Kit scan. Both paths end in
 * setResult(String), which closes the screen. Gallery failures show a long toast, while camera
 * frames without a code are ignored.
 */
package com.drarara.base.ui.scan

import analyze.Request
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import barcode.BarcodeAnalyzer
import camera.CameraScanActivity
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.drarara.base.R
import com.drarara.base.customview.FragmentTitleView
import contract.GetContentContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import scanner.CameraScanner
import scanner.Result

class QrCodeActivity : CameraScanActivity() {

    override fun getLayoutId(): Int {
        return R.layout.drarara_activity_qr_code
    }

    override fun createAnalyzer(): Request<List<Barcode>> {
        return BarcodeAnalyzer(0)
    }

    /**
     * Registering as a property initializer sets up the launcher before the activity is started,
     * as the Activity Result API requires; onUriResult ignores a null uri.
     */
    private val pickImage = registerForActivityResult(GetContentContract()) { uri: Uri? ->
        onUriResult(this, uri)
    }

    /**
     * The cast reaches CameraScanner's beepManager and fails with ClassCastException if cameraScan
     * is another type; detections then vibrate instead of beeping.
     */
    override fun initCameraScan() {
        super.initCameraScan()
        val beepManager = (cameraScan as CameraScanner).beepManager
        beepManager?.playBeep = false
        beepManager?.vibrate = true
    }

    /**
     * The title view's toolbar becomes the support action bar, so the up arrow's clicks reach
     * onOptionsItemSelected as android.R.id.home.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentTitle: FragmentTitleView = findViewById(R.id.fragmentTitle)
        fragmentTitle.setCenterTitle("二维码扫描")
        setSupportActionBar(fragmentTitle.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.drarara_menu_qr_code, menu)
        return super.onCreateOptionsMenu(menu)
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menuGallery -> pickImage.launch("image/*")
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Only the first barcode found is used. An empty list, a null rawValue or a failed task each
     * lead to the error toast.
     */
    private fun processImage(bitmap: Bitmap) {
        val callback = object : Request.RequestCallback<List<Barcode>> {
            override fun onSuccess(result: List<Barcode>) {
                if (result.isEmpty()) {
                    showImageAnalyseErrorToast()
                } else {
                    val rawValue = result.first().rawValue
                    if (rawValue == null) {
                        showImageAnalyseErrorToast()
                    } else {
                        setResult(rawValue)
                    }
                }
            }

            override fun onFailure() {
                showImageAnalyseErrorToast()
            }
        }
        // Rotation 0 treats the bitmap as upright, and the default options scan for every barcode
        // format.
        val image = InputImage.fromBitmap(bitmap, 0)
        val options = BarcodeScannerOptions.Builder()
            .build()
        val scanner = BarcodeScanning.getClient(options)
        val task = scanner.process(image)
        // The success listener is posted on the main thread, so the toast and finish() run on the
        // UI thread.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { callback.onSuccess(it) }
        task.addOnFailureListener { callback.onFailure() }
        // The completion listener runs after either outcome, so the scanner client is closed
        // whether or not a code was read.
        task.addOnCompleteListener { scanner.close() }
    }

    private fun showImageAnalyseErrorToast() {
        Toast.makeText(this@QrCodeActivity, "图片解析失败", Toast.LENGTH_LONG).show()
    }

    /**
     * Only the first barcode's rawValue is returned; an empty result or a null rawValue leaves the
     * screen open.
     */
    override fun onScanResultCallback(result: Result<List<Barcode>>) {
        (cameraScan as CameraScanner).analyzeImage = false
        if (result.result.isNotEmpty()) {
            (cameraScan as CameraScanner).analyzeImage = true
            result.result.first().let {
                it.rawValue?.also { rawValue ->
                    setResult(rawValue)
                }
            }
        }
    }

    override fun onScanResultFailure() {
        // 未检测到二维码时不做任何操作
    }

    /**
     * This overload stores the text under the key "SCAN_RESULT" with RESULT_OK and finishes, so
     * the caller reads that extra.
     */
    private fun setResult(result: String) {
        val intent = Intent()
        intent.putExtra("SCAN_RESULT", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /** The picture picked from the gallery is decoded off the main thread, then scanned. */
        @JvmStatic
        fun onUriResult(activity: QrCodeActivity, uri: Uri?) {
            // A null uri does nothing. The coroutine is tied to lifecycleScope, so it is cancelled
            // if the activity is destroyed.
            uri?.let {
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    val bitmap = withContext(Dispatchers.IO) {
                        // runCatching turns an exception from opening or decoding the stream into
                        // a null bitmap, which then shows the toast.
                        runCatching {
                            activity.contentResolver.openInputStream(it).use { stream ->
                                BitmapFactory.decodeStream(stream)
                            }
                        }.getOrNull()
                    }
                    if (bitmap == null) {
                        activity.showImageAnalyseErrorToast()
                    } else {
                        activity.processImage(bitmap)
                    }
                }
            }
        }
    }
}
