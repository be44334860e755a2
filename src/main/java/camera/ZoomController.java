/*
 * Sets up zoom handling for one camera. It picks a ZoomImpl from the characteristics and seeds a
 * mutable zoom state with that impl's max and min and a ratio of 1.0. It publishes a value built
 * from that state through live data. It also registers a capture listener that forwards every
 * capture result to the impl. The impl must exist before the state is built, because the state
 * takes its range from it.
 */
package camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Looper;

import androidx.lifecycle.u_2;

import java.util.concurrent.Executor;

public final class ZoomController {
    public Camera2Control.CaptureResultListener captureCallback;
    public final Camera2Control cameraControl;
    public final Executor executor;
    public boolean zoomEnabled = false;
    public final ZoomImpl zoomImpl;
    public final MutableZoomState zoomState;
    public final u_2<x.c1_2> zoomStateLiveData;

    public interface ZoomImpl {
        float getMaxZoom();
        float getMinZoom();
        Rect getCropRegion();
        void setZoomRatio(float ratio, k0.b_2.a_2<Void> completer);
        void resetZoom();
        void applyToBuilder(q.a_2.a_3 builder);
        void onCaptureResult(TotalCaptureResult result);
    }

    public ZoomController(Camera2Control cameraControl, s.e_2 characteristics, Executor executor) {
        // The listener is created first but registered only at the end of the constructor, after
        // the impl it calls has been assigned.
        this.captureCallback = new Camera2Control.CaptureResultListener() {
            @Override
            public boolean onCaptureResult(TotalCaptureResult totalCaptureResult) {
                ZoomController.this.zoomImpl.onCaptureResult(totalCaptureResult);
                return false;
            }
        };
        this.cameraControl = cameraControl;
        this.executor = executor;
        this.zoomImpl = createZoomImpl(characteristics);
        // MutableZoomState takes the maximum before the minimum.
        this.zoomState = new MutableZoomState(this.zoomImpl.getMaxZoom(), this.zoomImpl.getMinZoom());
        this.zoomState.setZoom(1.0f);
        this.zoomStateLiveData = new u_2<>(c0.d_2.d(this.zoomState));
        cameraControl.addResultListener(this.captureCallback);
    }

    // Uses the zoom ratio range when the device reports one (API 30+)
    public static ZoomImpl createZoomImpl(s.e_2 characteristics) {
        // Both conditions are needed: a device on API 30 or later that reports no range still gets
        // the legacy implementation.
        boolean z = Build.VERSION.SDK_INT >= 30 && characteristics.a(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) != null;
        return z ? new ZoomRatioImpl(characteristics) : new LegacyZoomImpl(characteristics);
    }

    /**
     * On the main looper the value is set with l; from any other thread it goes through j instead.
     */
    public final void postZoomState(x.c1_2 zoomState) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.zoomStateLiveData.l(zoomState);
            return;
        }
        this.zoomStateLiveData.j(zoomState);
    }
}
