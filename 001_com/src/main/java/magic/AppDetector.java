package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Detects the apps the docker deals with. prepare runs in every process at start; nothing needs
 * to be read ahead in this version, so it only records that it ran.
 */
public final class AppDetector {

    private static final String TAG = "AppDetector";

    private static AppDetector instance;

    private final Context context;
    private boolean prepared;

    public static synchronized AppDetector getInstance(Context context) {
        if (instance == null) {
            instance = new AppDetector(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private AppDetector(Context context) {
        this.context = context;
    }

    public synchronized void prepare() {
        if (!prepared) {
            prepared = true;
            if (AppConfig.DEBUG) Log.d(TAG, "prepare " + context.getPackageName());
        }
    }
}
