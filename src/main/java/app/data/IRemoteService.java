/*
 * Binder interface with one remote call, connect, which takes a wrapped object and options and
 * returns a ConnectResponse.
 */
package app.data;

import android.os.IInterface;
import android.os.RemoteException;

import dynamic.ObjectWrapper;

public interface IRemoteService extends IInterface {
    ConnectResponse connect(ObjectWrapper wrapper, ConnectOptions options) throws RemoteException;
}
