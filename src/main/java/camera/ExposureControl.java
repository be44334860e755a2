/*
 * Holds the camera control, an executor and a counter created at zero from the characteristics.
 * The initialized flag starts false, and nothing here changes it.
 */
package camera;

import androidx.camera.camera2.internal.Camera2CameraControlImpl;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import java.util.concurrent.Executor;

public class ExposureControl {

    public final SyncCounter syncCounter;
    public final Camera2CameraControlImpl cameraControl;
    public boolean initialized = false;
    public final Executor executor;

    public ExposureControl(Camera2CameraControlImpl cameraControl, CameraCharacteristicsCompat cameraCharacteristics, Executor executor) {
        this.cameraControl = cameraControl;
        this.syncCounter = new SyncCounter(cameraCharacteristics, 0);
        this.executor = executor;
    }
}
