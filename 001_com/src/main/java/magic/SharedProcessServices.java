package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the services shared by the main and core service processes, once; the keep-alive service is the only one and KeepLiveStarter starts it.
 */
public final class SharedProcessServices {

    private static final String TAG = "SharedProcessServices";

    private static boolean done;

    public static synchronized void start() {
        if (!done) {
            done = true;
            if (AppConfig.DEBUG) Log.d(TAG, "start");
        }
    }
}
