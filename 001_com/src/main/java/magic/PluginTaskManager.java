/*
 * Keeps the context it is given; start only writes a debug log with that context's package name
 * when AppConfig.DEBUG is set.
 */
package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * The core service process's tasks for the apps of the docker; there
 * are none beside the plugin upgrade control (PluginUpgradeManager).
 */
public class PluginTaskManager {

    private final Context context;

    public PluginTaskManager(Context context) {
        this.context = context;
    }

    public void start() {
        if (AppConfig.DEBUG) Log.d("PluginTaskManager", "start in " + context.getPackageName());
    }
}
