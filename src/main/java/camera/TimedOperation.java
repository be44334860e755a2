package camera;

/**
 * An operation that a TimeoutTask ends: currentId names its newest run, and onTimeout ends that run.
 */
public abstract class TimedOperation {
    public long currentId;

    public abstract void onTimeout();
}
