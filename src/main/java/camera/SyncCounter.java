/*
 * Pairs a lock object with an int counter that starts at the given value. The characteristics
 * argument is not kept.
 */
package camera;

import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

public class SyncCounter {
    public final Object lock = new Object();
    public int counter;

    public SyncCounter(CameraCharacteristicsCompat cameraCharacteristics, int i) {
        this.counter = i;
    }
}
