/* Stand-in for the ad services (com.qihoo.magic.ad): AdActivityFilter tells the ad screens (the
 * classes of the ad package and of the ad plugin) from other activities. */
package com.qihoo.magic.ad;

public class AdActivityFilter {

    public static boolean isAdActivity(String className) {
        return className != null
                && (className.startsWith("com.qihoo.magic.ad.") || className.startsWith("com.qihoo.msadplugin."));
    }
}
