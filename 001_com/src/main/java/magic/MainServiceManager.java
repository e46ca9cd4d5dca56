package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the main process's services, once; there are none besides the keep-alive service.
 */
public final class MainServiceManager {

    private static final String TAG = "MainServiceManager";

    private static MainServiceManager instance;

    private boolean started;

    public static synchronized MainServiceManager getInstance() {
        if (instance == null) {
            instance = new MainServiceManager();
        }
        return instance;
    }

    private MainServiceManager() {
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            if (AppConfig.DEBUG) Log.d(TAG, "start");
        }
    }
}
