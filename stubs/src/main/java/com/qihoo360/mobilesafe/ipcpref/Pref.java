/* Stand-in for the maker's IPC preferences SDK (com.qihoo360.mobilesafe.ipcpref): Pref is the static
 * entry to the app's SharedPreferences, served by the implementation set in sImpl. */
package com.qihoo360.mobilesafe.ipcpref;

import android.content.SharedPreferences;

public class Pref {

    /** The store behind Pref; the application sets it while it attaches. */
    public interface Impl {
        SharedPreferences getDefaultSharedPreferences();

        SharedPreferences getSharedPreferences(String name);
    }

    public static Impl sImpl;

    private static Impl impl() {
        if (sImpl == null) {
            sImpl = IpcPrefImpl.getInstance();
        }
        return sImpl;
    }

    /** The app's default preferences (the "<package>_preferences" file). */
    public static SharedPreferences getDefaultSharedPreferences() {
        return impl().getDefaultSharedPreferences();
    }

    /** The preferences file with this name (a null name is a file of its own, not the default). */
    public static SharedPreferences getSharedPreferences(String name) {
        return impl().getSharedPreferences(name);
    }
}
