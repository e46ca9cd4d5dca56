package com.qihoo.msdocker;

/**
 * Entry to the docker: the plugin manager and the switches the application sets before the
 * engine attaches.
 */
public final class MSDocker {

    public static boolean isShareEnabled = false;
    public static boolean isPreloadWhenBroadcastEnabled = false;
    public static String appVersionName;

    private MSDocker() {
    }

    public static MSPluginManager pluginManager() {
        return MSPluginManagerImpl.getInstance();
    }
}
