/* Stand-in for the container engine (host program): keeps the plugin state callbacks. */
package com.morgoo.droidplugin.client;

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
}
