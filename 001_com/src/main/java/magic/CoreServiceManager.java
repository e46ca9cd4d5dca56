/*
 * A single instance is made when the class loads and is shared by all callers. start only logs in
 * debug builds, so repeated calls have no effect.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the core service process's services; they are started by DockerApplication.initComponents itself (GuideInstallPackageService, the keep-alive service).
 */
public final class CoreServiceManager {

    private static final CoreServiceManager instance = new CoreServiceManager();

    public static CoreServiceManager getInstance() {
        return instance;
    }

    public void start() {
        if (AppConfig.DEBUG) Log.d("CoreServiceManager", "start");
    }
}
