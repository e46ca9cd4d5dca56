/* Stand-in for the maker's task helpers (com.qihoo360.mobilesafe.ipcpref): UiThread runs tasks on
 * the main (UI) thread. */
package com.qihoo360.mobilesafe.ipcpref;

public class UiThread {

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return MainHandler.get().postDelayed(r, delayMillis);
    }
}
