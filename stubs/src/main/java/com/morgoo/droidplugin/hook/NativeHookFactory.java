/* Stand-in for the container engine (host program): the engine's file path redirection for apps
 * in the docker. The stand-in starts apps through the system and redirects no path, so a path maps
 * back to itself. */
package com.morgoo.droidplugin.hook;

public class NativeHookFactory {

    /**
     * Turns a path as an app in the docker sees it back into the real path.
     */
    public static String nativeReplacePathBackward(String path) {
        return path;
    }
}
