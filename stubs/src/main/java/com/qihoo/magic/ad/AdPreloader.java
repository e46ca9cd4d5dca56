/* Stand-in for the ad services (com.qihoo.magic.ad): AdPreloader is set up with the application once
 * per process; there are no ads to preload here. */
package com.qihoo.magic.ad;

import android.content.Context;
import android.util.Log;

public class AdPreloader {

    private static Context sContext;

    public static synchronized void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
            Log.d("AdPreloader", "ad preloader initialized");
        }
    }
}
