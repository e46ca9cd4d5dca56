/*
 * Registers the "msadplugin" ad plugin with the plugin manager and injects its dex, but only in
 * the main or core service process and only when the ad plugin config is enabled. The injection
 * result is reported, and the plugin is initialized on success. loadV5Plugin loads a plugin from a
 * path and, in the main process, arms ActivityTracker's exit first.
 */
package magic;

import android.content.Context;
import android.text.TextUtils;

import com.morgoo.helper.Log;
import com.qihoo.magic.ad.AdPluginInitializer;
import com.qihoo.magic.ad.AdPluginStatus;
import com.qihoo.msdocker.MSDocker;

/**
 * 注册插件到 MsDocker
 */
public class PluginInjector {

    public static void injectAdPlugin(Context ctx) {
        // In any other process this returns before anything is registered.
        if(!shouldInjectPlugin()){
            return;
        }

        if (AdPluginConfig.getInstance().isEnabled()) {
            // 注册插件到 MsDocker
            MSDocker.pluginManager().registerInjectPlugin("msadplugin", "com.qihoo.msadplugin", 210, "1000", 0);

            // The result is reported before the branch, so failures are counted as well as
            // successes; 0 means success.
            int injectResult = MSDocker.pluginManager().injectPluginDexIfNeeded("msadplugin", 0, false);
            StatsReporter.reportPluginInject(String.valueOf(injectResult));
            if (injectResult == 0) {
                Log.i("plugin_inject", "inject success: msadplugin");
                AdPluginInitializer.init();
            } else {
                // Only the failure path marks the plugin as not injected.
                AdPluginStatus.setInjected(false);
                Log.e("plugin_inject", "inject fail: msadplugin " + injectResult);
            }

        }
    }

    private static boolean shouldInjectPlugin() {
        return ProcessType.isCoreServiceProcess() || ProcessType.isMainProcess();
    }

    /**
     * The path must be non-empty and accepted by isV5PluginPath. Any Throwable is printed and
     * swallowed, so callers never see a failure.
     */
    public static void loadV5Plugin(String path) {
        try {
            if (TextUtils.isEmpty(path) || !MSDocker.pluginManager().isV5PluginPath(path, 0)) {
                return;
            }
            if (ProcessType.isMainProcess()) {
                // After this, ActivityTracker can end the main process one minute after
                // MainActivity stops.
                ActivityTracker.enableExit();
            }
            MSDocker.pluginManager().newV5Plugin(path, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
