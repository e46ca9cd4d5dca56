/* Stand-in for the container engine (host program): keeps the activity exit callbacks with the
 * service components each one watches. */
package com.morgoo.droidplugin.core;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a {

    private static final Map<Object, List<ComponentName>> callbacks = new HashMap<Object, List<ComponentName>>();

    /**
     * Takes the app's MSPluginManager.IActivityExitCallback (the engine cannot name the app's
     * type).
     */
    public static void a(Object activityExitCallback, List<ComponentName> serviceCmps) {
        if (activityExitCallback == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.put(activityExitCallback, serviceCmps != null
                    ? new ArrayList<ComponentName>(serviceCmps) : new ArrayList<ComponentName>());
        }
    }
}
