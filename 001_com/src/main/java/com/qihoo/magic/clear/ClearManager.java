/*
 * init registers one ComponentCallbacks2 on the application. Both the trim callback and the
 * low-memory callback call clear, which drains ClearHelper's list and stops each package through
 * the plugin manager. After a clear a package is forgotten until it pauses again.
 */
package com.qihoo.magic.clear;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo.msdocker.MSDocker;

/**
 * Frees memory in the core service process: when the system runs low on memory, the docker apps
 * that went to the background (see ClearHelper) are stopped.
 */
public class ClearManager {

    private static final String TAG = "ClearManager";

    private static ClearManager instance;

    private final ComponentCallbacks2 memoryCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            // Only TRIM_MEMORY_COMPLETE, the highest trim level, leads to a clear; lower levels
            // such as TRIM_MEMORY_UI_HIDDEN leave the apps running.
            if (level >= TRIM_MEMORY_COMPLETE) {
                clear();
            }
        }

        @Override
        public void onLowMemory() {
            clear();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    };

    public static synchronized ClearManager getInstance() {
        if (instance == null) {
            instance = new ClearManager();
        }
        return instance;
    }

    private ClearManager() {
    }

    public void init(Application application) {
        application.registerComponentCallbacks(memoryCallbacks);
    }

    private void clear() {
        for (String pkg : ClearHelper.takePausedPackages()) {
            // The returned count is only logged.
            int stopped = MSDocker.pluginManager().forceKillApps(pkg, 0);
            if (AppConfig.DEBUG) Log.d(TAG, "stopped " + pkg + ": " + stopped);
        }
    }
}
