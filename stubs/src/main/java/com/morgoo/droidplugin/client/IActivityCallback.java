/* Stand-in for the container engine (host program): the callback the engine calls while it
 * starts an app's main activity in the docker. */
package com.morgoo.droidplugin.client;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityCallback extends IInterface {

    /**
     * cold is true when the app had no running process before this start.
     */
    void onColdLaunch(boolean cold, Intent intent) throws RemoteException;

    void onActivityCreate() throws RemoteException;

    void onActivityResume() throws RemoteException;

    void onActivityDestroy() throws RemoteException;

    void onActivityFirstFrame() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface and no onTransact, so Binder's
     * default onTransact answers a call from another process and none of these methods runs. Only
     * callers in the same process reach them.
     */
    abstract class Stub extends Binder implements IActivityCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
