/* Stand-in for the maker's task helpers (com.qihoo360.mobilesafe.ipcpref): the one main-thread
 * handler that UiThread, TaskHandler, TaskScheduler and TaskRunner post to. */
package com.qihoo360.mobilesafe.ipcpref;

import android.os.Handler;
import android.os.Looper;

final class MainHandler {

    private static Handler sHandler;

    static synchronized Handler get() {
        // A new main looper (a fresh process image) gets a new handler.
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    private MainHandler() {
    }
}
