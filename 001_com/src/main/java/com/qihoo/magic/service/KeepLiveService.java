/*
 * A started, unbound service. onCreate hands the service to ActivityLifecycleRegistry, every start
 * returns START_STICKY, and onBind returns null, so clients can only start it.
 */
package com.qihoo.magic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import magic.ActivityLifecycleRegistry;

/**
 * The keep-alive service of the ":CoreService" process (see KeepLiveStarter): a sticky service,
 * so the system starts the process again when it is killed.
 */
public class KeepLiveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLifecycleRegistry.onServiceCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill the system recreates the service and may call onStartCommand with a null
        // intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
