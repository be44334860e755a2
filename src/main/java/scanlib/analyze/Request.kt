package analyze

import com.google.mlkit.vision.common.InputImage

/**
 * Analyses one camera frame or picture; the outcome goes to the callback, on the main thread.
 */
interface Request<T> {

    fun analyze(image: InputImage, callback: RequestCallback<T>)

    interface RequestCallback<T> {
        fun onSuccess(result: T)

        fun onFailure()
    }
}
