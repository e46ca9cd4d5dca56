/*
 * Reads one extra from an intent and returns null for a null intent, a missing bundle or any
 * failure to read the bundle, so callers never see an exception; failures are logged.
 */
package magic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class IntentUtils {

    /** The extra under this key, or null when it is absent or cannot be read. */
    public static Object getExtra(Intent intent, String key) {
        try {
            Bundle extras = intent != null ? intent.getExtras() : null;
            return extras != null ? extras.get(key) : null;
        } catch (Exception e) {
            // a bad parcel from another app
            Log.e("IntentUtils", "" + e);
            return null;
        }
    }
}
