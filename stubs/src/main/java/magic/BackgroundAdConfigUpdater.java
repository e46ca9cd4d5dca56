/* Stand-in for the ad services: BackgroundAdConfigUpdater refreshes the ad config in the background
 * at most once a day; with no ad network here, an update only records its time. */
package magic;

import android.content.SharedPreferences;
import android.util.Log;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class BackgroundAdConfigUpdater {

    private static final String KEY_LAST_UPDATE = "bg_ad_config_last_update";
    private static final long INTERVAL = 24 * 3600 * 1000L;

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isDue() {
        SharedPreferences prefs = Pref.getDefaultSharedPreferences();
        long diff = System.currentTimeMillis() - prefs.getLong(KEY_LAST_UPDATE, 0);
        return diff < 0 || diff > INTERVAL;
    }

    public static void update() {
        Pref.getDefaultSharedPreferences().edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();
        Log.d("BackgroundAdConfigUpdater", "ad config updated");
    }
}
