/*
 * Reads the switch on every call; it is kept apart from PluginLauncher's no-ad end time.
 */
package magic;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Whether the no-ad service is offered (a stored switch, on unless set
 * off).
 */
public class NoAdConfig {

    public static boolean isAvailable() {
        return Pref.getDefaultSharedPreferences().getBoolean("no_ad_available", true);
    }
}
