/* Stand-in for the ad services (com.qihoo.magic.ad): AdPluginStatus keeps whether the ad plugin is
 * injected into the engine in this process. */
package com.qihoo.magic.ad;

public class AdPluginStatus {

    private static volatile boolean sInjected;

    public static void setInjected(boolean injected) {
        sInjected = injected;
    }
}
