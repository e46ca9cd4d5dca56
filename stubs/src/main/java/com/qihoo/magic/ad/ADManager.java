/* Stand-in for the ad services (com.qihoo.magic.ad): ADManager is set up with the application once
 * per process; there is no ad network here. */
package com.qihoo.magic.ad;

import android.content.Context;
import android.util.Log;

public class ADManager {

    private static Context sContext;

    public static synchronized void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
            Log.d("ADManager", "ad manager initialized");
        }
    }
}
