/*
 * Restarts the keep-alive service whenever a screen-on or unlock broadcast arrives. It must be
 * registered at runtime through register, since ACTION_SCREEN_ON is delivered only to receivers
 * registered in code.
 */
package com.qihoo.magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import magic.KeepLiveStarter;

/**
 * The core service process's receiver: when the screen comes on or the user unlocks the device,
 * the keep-alive service is started again.
 */
public class CoreProcessReceiver extends BroadcastReceiver {

    private static final String TAG = "CoreProcessReceiver";

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConfig.DEBUG) Log.d(TAG, "onReceive: " + intent.getAction());
        // The action is not checked, so screen-on and unlock lead to the same restart.
        KeepLiveStarter.start();
    }
}
