package barcode

import analyze.Request
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Finds the barcodes of [format] (Barcode.FORMAT_*, 0 for all) in an image. An image without any
 * reports failure rather than an empty success.
 */
class BarcodeAnalyzer(format: Int) : Request<List<Barcode>> {

    private val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder().setBarcodeFormats(format).build()
    )

    override fun analyze(image: InputImage, callback: Request.RequestCallback<List<Barcode>>) {
        scanner.process(image)
            .addOnSuccessListener { if (it.isNullOrEmpty()) callback.onFailure() else callback.onSuccess(it) }
            .addOnFailureListener { callback.onFailure() }
    }
}
