/*
 * The constructor registers a plugin-state callback with the engine's plugin manager. Each
 * successful plugin start is sent to StatsReporter as plugin_init_success, with appid and
 * pkg_name.
 */
package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.MSPluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the apps of the docker in the core service process: each app whose plugin part the
 * engine has started is reported, until release.
 */
public class PluginHelper {

    private static final String TAG = "PluginHelper";

    /**
     * Volatile, so the callback sees a release whatever thread it runs on.
     */
    private volatile boolean released;

    public PluginHelper(Context context) {
        MSDocker.pluginManager().registerPluginStateCallback(new MSPluginManager.IPluginStateCallback() {
            @Override
            public void onPluginInitSuccess(String appid, String packageName) {
                if (released) {
                    return;
                }
                if (AppConfig.DEBUG) Log.d(TAG, "plugin started: " + appid + ", " + packageName);
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", appid);
                params.put("pkg_name", packageName);
                StatsReporter.report("plugin_init_success", params);
            }
        });
    }

    public void release() {
        // The callback stays registered; release only makes it return early.
        released = true;
    }
}
