/* Stand-in for the keep-alive daemon SDK (com.daemon.sdk): start() starts the daemon for the process
 * once; there is no native daemon here, so it only records and logs the start. */
package com.daemon.sdk.daemon;

import android.content.Context;
import android.util.Log;

public class DaemonManager {

    private static final String TAG = "DaemonManager";

    private static boolean sStarted;

    public static synchronized void start(Context context) {
        if (sStarted || context == null) {
            return;
        }
        sStarted = true;
        Log.d(TAG, "daemon started for " + context.getPackageName());
    }
}
