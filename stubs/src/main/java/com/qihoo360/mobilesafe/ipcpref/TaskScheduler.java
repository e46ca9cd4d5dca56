/* Stand-in for the maker's task helpers (com.qihoo360.mobilesafe.ipcpref): TaskScheduler schedules
 * tasks on the main thread after a delay and can cancel them. */
package com.qihoo360.mobilesafe.ipcpref;

public class TaskScheduler {

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return MainHandler.get().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        MainHandler.get().removeCallbacks(r);
    }
}
