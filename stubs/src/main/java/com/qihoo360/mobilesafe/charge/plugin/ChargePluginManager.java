/* Stand-in for the maker's charge-screen plugin (com.qihoo360.mobilesafe.charge.plugin):
 * start() starts the plugin once per process. */
package com.qihoo360.mobilesafe.charge.plugin;

import android.util.Log;

public class ChargePluginManager {

    private static final String TAG = "ChargePluginManager";

    private static ChargePluginManager sInstance;

    private boolean started;

    public static synchronized ChargePluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChargePluginManager();
        }
        return sInstance;
    }

    private ChargePluginManager() {
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Log.d(TAG, "charge plugin started");
    }
}
