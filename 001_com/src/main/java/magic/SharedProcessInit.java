package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Set-up shared by the main and core service processes, once; the preferences and handlers it needs are wired in DockerApplication.attachBaseContext.
 */
public final class SharedProcessInit {

    private static final String TAG = "SharedProcessInit";

    private static boolean done;

    public static synchronized void run() {
        if (!done) {
            done = true;
            if (AppConfig.DEBUG) Log.d(TAG, "run");
        }
    }
}
