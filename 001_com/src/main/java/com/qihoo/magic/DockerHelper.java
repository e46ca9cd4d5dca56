/*
 * Holds one ServiceConnection to the docker engine for the main process. register and unregister
 * add and remove that same instance, so they work as a pair on one helper object. The callbacks
 * only log, and only in debug builds.
 */
package com.qihoo.magic;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.qihoo.msdocker.MSDocker;

/**
 * Keeps the main process connected to the docker engine: register adds a connection to the
 * engine's service, unregister removes it.
 */
public class DockerHelper {

    private static final String TAG = "DockerHelper";

    /**
     * A single instance per helper lets removeServiceConnection find the very object that
     * addServiceConnection was given.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (AppConfig.DEBUG) Log.d(TAG, "docker connected: " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (AppConfig.DEBUG) Log.d(TAG, "docker disconnected: " + name);
        }
    };

    public void register(Context context) {
        MSDocker.pluginManager().addServiceConnection(connection);
    }

    public void unregister(Context context) {
        MSDocker.pluginManager().removeServiceConnection(connection);
    }
}
