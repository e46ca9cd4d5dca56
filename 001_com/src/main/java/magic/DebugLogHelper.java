/*
 * enable always stores true and confirms with a toast, while toggle flips the stored value without
 * any message. Both write with apply, so the value is in memory at once and on disk later.
 */
package magic;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * The switch for the debug log, kept as "debug_log_enabled".
 */
public class DebugLogHelper {
    private static final String KEY = "debug_log_enabled";

    public static void enable(Context context) {
        Pref.getDefaultSharedPreferences().edit().putBoolean(KEY, true).apply();
        Toast.makeText(context, R.string.debug_log_enabled, Toast.LENGTH_SHORT).show();
    }

    public static void toggle() {
        // A missing key counts as off, so the first toggle turns logging on.
        boolean enabled = Pref.getDefaultSharedPreferences().getBoolean(KEY, false);
        Pref.getDefaultSharedPreferences().edit().putBoolean(KEY, !enabled).apply();
    }
}
