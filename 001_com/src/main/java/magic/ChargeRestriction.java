/*
 * A static check read fresh from the preferences each time; no instance is ever created or cached.
 */
package magic;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Whether the charge screen is barred on this install (a stored flag, off
 * unless set).
 */
public class ChargeRestriction {

    public static boolean isRestricted() {
        return Pref.getDefaultSharedPreferences().getBoolean("charge_restricted", false);
    }
}
