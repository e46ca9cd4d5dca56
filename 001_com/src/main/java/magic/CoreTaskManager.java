package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Runs the core service process's background tasks, once; the plugin upgrade control is run by PluginUpgradeManager itself.
 */
public final class CoreTaskManager {

    private static final String TAG = "CoreTaskManager";

    private static CoreTaskManager instance;

    private boolean started;

    public static synchronized CoreTaskManager getInstance() {
        if (instance == null) {
            instance = new CoreTaskManager();
        }
        return instance;
    }

    private CoreTaskManager() {
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            if (AppConfig.DEBUG) Log.d(TAG, "start");
        }
    }
}
