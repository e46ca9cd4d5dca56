package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the core service process's services, once; they are started by DockerApplication.initComponents itself (GuideInstallPackageService, the keep-alive service).
 */
public final class CoreServiceManager {

    private static final String TAG = "CoreServiceManager";

    private static CoreServiceManager instance;

    private boolean started;

    public static synchronized CoreServiceManager getInstance() {
        if (instance == null) {
            instance = new CoreServiceManager();
        }
        return instance;
    }

    private CoreServiceManager() {
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            if (AppConfig.DEBUG) Log.d(TAG, "start");
        }
    }
}
