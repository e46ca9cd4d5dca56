/* Stand-in for the maker's task helpers (com.qihoo360.mobilesafe.ipcpref): WorkerThread runs tasks
 * on one background thread with its own looper. */
package com.qihoo360.mobilesafe.ipcpref;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerThread {

    private static Handler sHandler;

    private static synchronized Handler handler(boolean renew) {
        if (sHandler == null || renew) {
            HandlerThread thread = new HandlerThread("WorkerThread");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        // A looper that has quit refuses the task: start a new thread for it.
        return handler(false).postDelayed(r, delayMillis) || handler(true).postDelayed(r, delayMillis);
    }
}
