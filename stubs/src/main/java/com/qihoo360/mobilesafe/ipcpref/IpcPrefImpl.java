/* Stand-in for the maker's IPC preferences SDK (com.qihoo360.mobilesafe.ipcpref): IpcPrefImpl serves
 * Pref from the application's own SharedPreferences files (one process image of them). */
package com.qihoo360.mobilesafe.ipcpref;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IpcPrefImpl implements Pref.Impl {

    private static IpcPrefImpl sInstance;

    public static synchronized IpcPrefImpl getInstance() {
        if (sInstance == null) {
            sInstance = new IpcPrefImpl();
        }
        return sInstance;
    }

    private IpcPrefImpl() {
    }

    // The application is looked up on use: getInstance() is called while the application
    // attaches, before it is fully set up.
    private static Context context() {
        Context ctx = ActivityThread.currentApplication();
        if (ctx == null) {
            throw new IllegalStateException("no application yet");
        }
        return ctx;
    }

    @Override
    public SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
