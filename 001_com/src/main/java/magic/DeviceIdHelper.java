/*
 * Any exception thrown by the settings lookup is turned into null, so callers deal with one case
 * only: a null result.
 */
package magic;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id (the system's ANDROID_ID, a hex string), or null when the
 * system has none.
 */
public class DeviceIdHelper {

    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
