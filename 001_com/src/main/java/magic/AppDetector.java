/*
 * getInstance makes a new detector on every call, holding the given context. prepare writes a
 * debug line with that context's package name and does nothing else.
 */
package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * Detects the apps the docker deals with. prepare runs in every process at start; nothing needs
 * to be read ahead in this version, so it only logs.
 */
public final class AppDetector {

    private final Context context;

    public static AppDetector getInstance(Context context) {
        return new AppDetector(context);
    }

    private AppDetector(Context context) {
        this.context = context;
    }

    public void prepare() {
        if (AppConfig.DEBUG) Log.d("AppDetector", "prepare " + context.getPackageName());
    }
}
