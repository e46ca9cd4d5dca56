/* Stand-in for the container engine (host program): its strict mode switch. */
package com.qihoo.msdocker.debug.strictmode;

import android.os.StrictMode;

public class StrictModeHelper {

    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }
}
