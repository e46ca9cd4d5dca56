/*
 * Logs its call in debug builds and otherwise does nothing, so it may be run in either process
 * with no other effect.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Set-up shared by the main and core service processes; the preferences and handlers it needs are wired in DockerApplication.attachBaseContext.
 */
public final class SharedProcessInit {

    public static void run() {
        if (AppConfig.DEBUG) Log.d("SharedProcessInit", "run");
    }
}
