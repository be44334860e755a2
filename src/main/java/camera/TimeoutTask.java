package camera;

/**
 * expectedId is fixed at construction. If owner.currentId has moved on by the time the task runs,
 * it does nothing.
 */
public final class TimeoutTask implements Runnable {
    public final TimedOperation owner;
    public final long expectedId;

    // Only acts if no newer operation has replaced the one this task was created for
    @Override
    public final void run() {
        long id;
        TimedOperation current = this.owner;
        id = expectedId;
        if (id == current.currentId) {
            current.onTimeout();
        }
    }

    public TimeoutTask(TimedOperation owner, long expectedId) {
        this.owner = owner;
        this.expectedId = expectedId;
    }
}
