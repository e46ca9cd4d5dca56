package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * One-time set-up of the core service process; what it needs is registered by
 * DockerApplication.initComponents itself, so this only marks it done.
 */
public final class CoreProcessInit {

    private static final String TAG = "CoreProcessInit";

    private static boolean done;

    public static synchronized void init(Context context) {
        if (!done) {
            done = true;
            if (AppConfig.DEBUG) Log.d(TAG, "init " + context.getPackageName());
        }
    }
}
