/*
 * init does nothing beyond a debug log line naming the context's package, so calling it more than
 * once, or in any order, changes nothing.
 */
package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Set-up of the core service process; what it needs is registered by
 * DockerApplication.initComponents itself, so this only logs.
 */
public final class CoreProcessInit {

    public static void init(Context context) {
        if (AppConfig.DEBUG) Log.d("CoreProcessInit", "init " + context.getPackageName());
    }
}
