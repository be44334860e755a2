/*
 * Abstract remote service that joins BaseRemote with the IRemoteService binder interface.
 */
package app.data;

public abstract class AbstractRemoteService extends BaseRemote implements IRemoteService {
    public static final int NO_FLAGS = 0;
}
