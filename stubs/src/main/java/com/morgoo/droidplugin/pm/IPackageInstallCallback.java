/* Stand-in for the container engine (host program): the callback the engine calls while it
 * installs or deletes a package in the docker. */
package com.morgoo.droidplugin.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallCallback extends IInterface {

    void onStarted(String packageName) throws RemoteException;

    void onProgress(String packageName, int progress) throws RemoteException;

    void onFinished(String packageName, boolean success) throws RemoteException;

    /**
     * An AIDL-generated Stub dispatches incoming transactions in onTransact. This one does not
     * override it, so these callbacks run only when they are called directly in the same process.
     */
    abstract class Stub extends Binder implements IPackageInstallCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
