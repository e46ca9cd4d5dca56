/*
 * run does nothing beyond a debug log when AppConfig.DEBUG is set, and it keeps no state.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Runs the main process's start-up tasks; the current start-up needs none beyond what DockerApplication runs itself.
 */
public final class MainProcessTasks {

    public static void run() {
        if (AppConfig.DEBUG) Log.d("MainProcessTasks", "run");
    }
}
