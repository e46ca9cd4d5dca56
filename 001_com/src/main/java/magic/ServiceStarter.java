/*
 * Wraps Context.startService so that any exception it throws becomes a logged error and a null
 * result.
 */
package magic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts a service without letting a refusal (background limits, a missing service, security)
 * reach the caller.
 */
public final class ServiceStarter {

    private static final String TAG = "ServiceStarter";

    /** Returns the started service, or null when it could not be started. */
    public static ComponentName start(Context context, Intent intent) {
        try {
            return context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "cannot start " + intent + ": " + e);
            return null;
        }
    }
}
