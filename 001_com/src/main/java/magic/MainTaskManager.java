/*
 * Eager singleton built when the class loads. getInstance always returns that one object, and
 * start does nothing but log under AppConfig.DEBUG.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Runs the main process's background tasks; the city location is run by DockerApplication itself.
 */
public final class MainTaskManager {

    private static final MainTaskManager instance = new MainTaskManager();

    public static MainTaskManager getInstance() {
        return instance;
    }

    public void start() {
        if (AppConfig.DEBUG) Log.d("MainTaskManager", "start");
    }
}
