/*
 * Logs its call in debug builds and otherwise does nothing; no service is started from here.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Starts the services shared by the main and core service processes; the keep-alive service is the only one and KeepLiveStarter starts it.
 */
public final class SharedProcessServices {

    public static void start() {
        if (AppConfig.DEBUG) Log.d("SharedProcessServices", "start");
    }
}
