/*
 * Writes a single info line naming the package; it sets up nothing else and keeps no state.
 */
package magic;

import android.content.Context;
import android.util.Log;

/**
 * Set-up of the "log" build, which logs its start; the release build never calls it.
 */
public final class LogInitializer {

    private static final String TAG = "LogInitializer";

    public static void init(Context context) {
        Log.i(TAG, "log build of " + context.getPackageName());
    }
}
