package camera;

import java.util.concurrent.Executor;

/**
 * The counter starts at zero. initialized starts false and is never set inside this class.
 */
public class ExposureControl {

    public final SyncCounter syncCounter;
    public final Camera2Control cameraControl;
    public boolean initialized = false;
    public final Executor executor;

    public ExposureControl(Camera2Control cameraControl, s.e_2 cameraCharacteristics, Executor executor) {
        this.cameraControl = cameraControl;
        this.syncCounter = new SyncCounter(cameraCharacteristics, 0);
        this.executor = executor;
    }
}
