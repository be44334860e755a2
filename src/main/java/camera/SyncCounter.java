package camera;

/**
 * The characteristics argument is not kept. counter starts at the value passed in.
 */
public class SyncCounter {
    public final Object lock = new Object();
    public int counter;

    public SyncCounter(s.e_2 cameraCharacteristics, int i) {
        this.counter = i;
    }
}
