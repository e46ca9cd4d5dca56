/* Stand-in for the maker's task helpers (com.qihoo360.mobilesafe.ipcpref): TaskHandler runs delayed
 * tasks on the main thread and can take them back before they run. */
package com.qihoo360.mobilesafe.ipcpref;

public class TaskHandler {

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return MainHandler.get().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        MainHandler.get().removeCallbacks(r);
    }
}
