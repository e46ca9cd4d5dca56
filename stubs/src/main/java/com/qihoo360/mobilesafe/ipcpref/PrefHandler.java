/* Stand-in for the maker's IPC preferences SDK (com.qihoo360.mobilesafe.ipcpref): PrefHandler runs
 * tasks on the handler the application hands it (the main thread's handler until then). */
package com.qihoo360.mobilesafe.ipcpref;

import android.os.Handler;

public class PrefHandler {

    private static Handler sHandler;

    public static synchronized void setHandler(Handler handler) {
        sHandler = handler;
    }

    private static synchronized Handler handler() {
        return sHandler != null ? sHandler : MainHandler.get();
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return handler().postDelayed(r, delayMillis);
    }
}
