/* Stand-in for the maker's task helpers (com.qihoo360.mobilesafe.ipcpref): TaskRunner hands a task
 * from any thread (e.g. a binder callback) to the main thread. */
package com.qihoo360.mobilesafe.ipcpref;

public class TaskRunner {

    public static boolean post(Runnable r) {
        return MainHandler.get().post(r);
    }
}
