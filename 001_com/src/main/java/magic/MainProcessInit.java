/*
 * Guards the main process's one-time registrations with registeredFor, which is compared by
 * identity against the current application context.
 */
package magic;

import android.content.Context;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.xposed.XposedShareManager;
import com.qihoo.magic.xposed.XposedTipsNotifier;

/**
 * One-time setup of the main process: ActivityTracker follows the activities (for the exit once
 * only the main screen is left) and the plugin share and tip receivers, registered once for the
 * running application.
 */
public final class MainProcessInit {

    private static Context registeredFor;

    public static synchronized void run() {
        Context app = DockerApplication.getAppContext();
        // A repeat call with the same context does nothing; a different context registers
        // everything again.
        if (registeredFor != app) {
            ActivityTracker.registerLifecycleCallbacks();
            new XposedShareManager().registerShareReceiver();
            new XposedTipsNotifier().registerTipReceiver();
            registeredFor = app;
        }
    }
}
