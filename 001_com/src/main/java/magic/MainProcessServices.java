/*
 * start only writes a debug log under AppConfig.DEBUG. It keeps no state, so repeated calls are
 * harmless.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the main process's own services, once. The main process has none besides the keep-alive service, which KeepLiveStarter starts.
 */
public final class MainProcessServices {

    public static void start() {
        if (AppConfig.DEBUG) Log.d("MainProcessServices", "start");
    }
}
