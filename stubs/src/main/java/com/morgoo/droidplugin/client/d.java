/* Stand-in for the container engine (host program): keeps the plugin state callbacks and calls them
 * when an app of the docker is cold-started. */
package com.morgoo.droidplugin.client;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class d {

    private static final List<Object> callbacks = new ArrayList<Object>();

    /**
     * Takes the app's MSPluginManager.IPluginStateCallback (the engine cannot name the app's type).
     */
    public static void a(Object pluginStateCallback) {
        if (pluginStateCallback == null) {
            return;
        }
        synchronized (callbacks) {
            if (!callbacks.contains(pluginStateCallback)) {
                callbacks.add(pluginStateCallback);
            }
        }
    }

    /** Calls each kept callback's onPluginInitSuccess(appid, packageName). */
    public static void b(String appid, String packageName) {
        List<Object> kept;
        synchronized (callbacks) {
            kept = new ArrayList<Object>(callbacks);
        }
        for (Object callback : kept) {
            try {
                Method m = callback.getClass().getMethod("onPluginInitSuccess", String.class, String.class);
                m.setAccessible(true);
                m.invoke(callback, appid, packageName);
            } catch (Exception e) {
                Log.e("PluginState", "onPluginInitSuccess", e);
            }
        }
    }
}
