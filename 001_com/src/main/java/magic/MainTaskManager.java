package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Runs the main process's background tasks, once; the city location is run by DockerApplication itself.
 */
public final class MainTaskManager {

    private static final String TAG = "MainTaskManager";

    private static MainTaskManager instance;

    private boolean started;

    public static synchronized MainTaskManager getInstance() {
        if (instance == null) {
            instance = new MainTaskManager();
        }
        return instance;
    }

    private MainTaskManager() {
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            if (AppConfig.DEBUG) Log.d(TAG, "start");
        }
    }
}
