/*
 * The same eager singleton shape: the instance exists from class load, and start writes a debug
 * log line and nothing else, so it may be called repeatedly.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Runs the core service process's background tasks; the plugin upgrade control is run by PluginUpgradeManager itself.
 */
public final class CoreTaskManager {

    private static final CoreTaskManager instance = new CoreTaskManager();

    public static CoreTaskManager getInstance() {
        return instance;
    }

    public void start() {
        if (AppConfig.DEBUG) Log.d("CoreTaskManager", "start");
    }
}
