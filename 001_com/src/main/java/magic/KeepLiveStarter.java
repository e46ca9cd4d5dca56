/*
 * Keeps the context and config that init sets in static fields. start and stop both get their
 * intent from serviceIntent, which returns null until both fields exist and a class name is given.
 * Every entry point is synchronized on the class, so init cannot race a start.
 */
package magic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts and stops the keep-alive service named by the KeepLiveConfig given to init. Before init,
 * start and stop do nothing.
 */
public final class KeepLiveStarter {

    private static final String TAG = "KeepLiveStarter";

    private static Context context;
    private static KeepLiveConfig config;

    public static synchronized void init(Context ctx, KeepLiveConfig keepLiveConfig) {
        // Keeps the application context where there is one, so the static field does not hold a
        // short-lived context such as an activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        config = keepLiveConfig;
        if (AppConfig.DEBUG) Log.d(TAG, "init: " + keepLiveConfig.getAppName() + ", " + keepLiveConfig.getServiceClassName() + " in " + keepLiveConfig.getProcessName());
    }

    public static synchronized void start() {
        Intent intent = serviceIntent();
        if (intent != null) {
            ServiceStarter.start(context, intent);
        }
    }

    public static synchronized void stop() {
        Intent intent = serviceIntent();
        if (intent != null) {
            try {
                context.stopService(intent);
            } catch (Exception e) {
                Log.e(TAG, "stop: " + e);
            }
        }
    }

    private static Intent serviceIntent() {
        if (context == null || config == null || config.getServiceClassName() == null) {
            return null;
        }
        return new Intent().setClassName(context, config.getServiceClassName());
    }
}
