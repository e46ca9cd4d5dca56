/*
 * Lazy singleton. launch hands a non-empty package name to AppLauncher, and the no-ad methods read
 * and write one long value in the default preferences.
 */
package magic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Opens the plugins on the grid (packages of the docker), and keeps the no-ad service's period: the service
 * is active until the stored end time ("no_ad_end_time"), which only addValidDuration moves on.
 */
public class PluginLauncher {

    private static final String TAG = "PluginLauncher";
    private static final String KEY_NO_AD_END_TIME = "no_ad_end_time";

    private static PluginLauncher instance;

    public static synchronized PluginLauncher getInstance() {
        if (instance == null) {
            instance = new PluginLauncher();
        }
        return instance;
    }

    private PluginLauncher() {
    }

    public void launch(Activity activity, PluginItem item) {
        // A missing activity, item or package name is ignored without any message.
        if (activity == null || item == null || TextUtils.isEmpty(item.packageName)) {
            return;
        }
        if (AppConfig.DEBUG) {
            Log.d(TAG, "launch: " + item.packageName);
        }
        AppLauncher.launch(activity, item.packageName, null);
    }

    public boolean isNoAdServiceActive() {
        // Only an end time strictly later than now counts as active; the default of 0 means never
        // active.
        return Pref.getDefaultSharedPreferences().getLong(KEY_NO_AD_END_TIME, 0) > System.currentTimeMillis();
    }

    /**
     * Extends the no-ad period by duration ms: from its end while it runs, from now once it has
     * ended.
     */
    public synchronized void addValidDuration(long duration) {
        SharedPreferences prefs = Pref.getDefaultSharedPreferences();
        long now = System.currentTimeMillis();
        long end = prefs.getLong(KEY_NO_AD_END_TIME, 0);
        // Example: with the end one hour ahead, adding a day moves it to that end plus a day; with
        // the end a week past, it becomes now plus a day. commit writes synchronously, and the
        // method lock keeps two calls in this process from losing an extension.
        prefs.edit().putLong(KEY_NO_AD_END_TIME, Math.max(end, now) + duration).commit();
    }
}
