/* Stand-in for the ad services (com.qihoo.magic.ad): AdPluginInitializer sets up the ad plugin once it
 * has been injected, which marks it injected. */
package com.qihoo.magic.ad;

import android.util.Log;

public class AdPluginInitializer {

    public static void init() {
        AdPluginStatus.setInjected(true);
        Log.d("AdPluginInitializer", "ad plugin initialized");
    }
}
