/*
 * Tracks flash availability and a pending flash request. A listener added to the camera control's
 * result callback checks each capture result. It completes flashCompleter once the request's flash
 * mode matches flashModeOn. hasFlash is read once from the characteristics, and torchState starts
 * at 0.
 */
package camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.lifecycle.u_2;

import java.util.concurrent.Executor;

public final class FlashControl {
    public boolean flashModeOn;
    public k0.b_2.a_2<Void> flashCompleter;
    public final boolean hasFlash;
    public final Camera2Control cameraControl;
    public final Executor executor;
    public boolean flashOn;
    public final u_2<Integer> torchState;
    public final Camera2Control.CaptureResultListener captureListener = new Camera2Control.CaptureResultListener() {

        @Override
        public boolean onCaptureResult(TotalCaptureResult totalCaptureResult) {
            // Acts only while a completer is pending. A request mode of 2 (FLASH_MODE_TORCH)
            // counts as on; any other value or a missing key counts as off. The completer is
            // cleared after completing, so it fires once.
            if (FlashControl.this.flashCompleter != null) {
                Integer num = (Integer) totalCaptureResult.getRequest().get(CaptureRequest.FLASH_MODE);
                boolean z = true;
                if (num == null || num.intValue() != 2) {
                    z = false;
                }
                FlashControl flashControl = FlashControl.this;
                if (z == flashControl.flashModeOn) {
                    flashControl.flashCompleter.a(null);
                    FlashControl.this.flashCompleter = null;
                }
            }
            return false;
        }
    };

    public FlashControl(Camera2Control cameraControl, s.e_2 cameraCharacteristics, Executor executor) {
        this.cameraControl = cameraControl;
        this.executor = executor;
        Boolean bool = (Boolean) cameraCharacteristics.a(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A missing FLASH_INFO_AVAILABLE value counts as no flash.
        this.hasFlash = bool != null && bool.booleanValue();
        this.torchState = new u_2<>(0);
        cameraControl.resultCallback.listeners.add(this.captureListener);
    }

    /**
     * Chooses l or j depending on x.d_2.A(). ZoomController.postZoomState makes the same split on
     * whether the current thread is the main looper.
     */
    public final <T> void setLiveValue(u_2<T> liveData, T value) {
        if (x.d_2.A()) {
            liveData.l(value);
        } else {
            liveData.j(value);
        }
    }
}
