package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the main process's own services, once. The main process has none besides the keep-alive service, which KeepLiveStarter starts.
 */
public final class MainProcessServices {

    private static final String TAG = "MainProcessServices";

    private static boolean done;

    public static synchronized void start() {
        if (!done) {
            done = true;
            if (AppConfig.DEBUG) Log.d(TAG, "start");
        }
    }
}
