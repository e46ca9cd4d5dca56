/*
 * Reads the int stored under "charge_startup_value" from Pref's default preferences each time it
 * is called, with no caching.
 */
package magic;

import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * The charge screen's start-up setting as its settings screen stored it:
 * above 2 it starts when charging begins, 2 or below it does not. 0 when never set.
 */
public class ChargeStartupHelper {

    public static int getStartupValue(Context context) {
        return Pref.getDefaultSharedPreferences().getInt("charge_startup_value", 0);
    }
}
