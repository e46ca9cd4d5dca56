/*
 * Eager singleton, created when the class loads and returned by getInstance; start only writes a
 * debug log when AppConfig.DEBUG is set.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the main process's services; there are none besides the keep-alive service.
 */
public final class MainServiceManager {

    private static final MainServiceManager instance = new MainServiceManager();

    public static MainServiceManager getInstance() {
        return instance;
    }

    public void start() {
        if (AppConfig.DEBUG) Log.d("MainServiceManager", "start");
    }
}
