/* Stand-in for the container engine (host program): holds the UI callback to which the engine
 * reports the activities it creates and resumes. */
package com.qihoo.msdocker;

import android.content.ComponentName;

import java.lang.reflect.Method;

public class MSCoreServiceInterfaceManager {

    private static volatile Object uiCallback;

    /**
     * Takes the app's MSPluginManager.UICallback (the engine cannot name the app's type).
     */
    public static void setUICallback(Object callback) {
        uiCallback = callback;
    }

    public static void reportActivityCreate(ComponentName componentName) {
        report("reportActivityCreate", componentName);
    }

    public static void reportActivityResume(ComponentName componentName) {
        report("reportActivityResume", componentName);
    }

    private static void report(String methodName, ComponentName componentName) {
        Object callback = uiCallback;
        if (callback == null) {
            return;
        }
        try {
            Method method = callback.getClass().getMethod(methodName, ComponentName.class);
            method.setAccessible(true);
            method.invoke(callback, componentName);
        } catch (Exception e) {
            android.util.Log.e("MSCoreService", methodName + " failed", e);
        }
    }
}
