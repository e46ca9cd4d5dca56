package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * The core service process's tasks for the apps of the docker, started once per instance; there
 * are none beside the plugin upgrade control (PluginUpgradeManager).
 */
public class PluginTaskManager {

    private static final String TAG = "PluginTaskManager";

    private final Context context;
    private boolean started;

    public PluginTaskManager(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            if (AppConfig.DEBUG) Log.d(TAG, "start in " + context.getPackageName());
        }
    }
}
