/*
 * Reports its creation to ActivityLifecycleRegistry and otherwise does no work. Every start
 * request is stopped at once, and because it is not sticky it is not recreated if its process is
 * killed.
 */
package com.qihoo.magic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import magic.ActivityLifecycleRegistry;

/**
 * Started once by the core service process. The install guide it ran is no longer shown (its
 * stored timestamps are removed at start), so it stops itself straight away.
 */
public class GuideInstallPackageService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLifecycleRegistry.onServiceCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only when startId is the most recent start request.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
