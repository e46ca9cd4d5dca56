package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Runs the main process's start-up tasks, once; the current start-up needs none beyond what DockerApplication runs itself.
 */
public final class MainProcessTasks {

    private static final String TAG = "MainProcessTasks";

    private static boolean done;

    public static synchronized void run() {
        if (!done) {
            done = true;
            if (AppConfig.DEBUG) Log.d(TAG, "run");
        }
    }
}
