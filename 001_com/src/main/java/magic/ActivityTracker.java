/*
 * Tracks which activities are alive by class name through application lifecycle callbacks and,
 * once exit is enabled, ends the process one minute after MainActivity stops if nothing but
 * MainActivity, or nothing at all, is left. registerLifecycleCallbacks must run first or the list
 * stays empty. enableExit arms the exit, stopping MainActivity schedules it, and any activity
 * resuming cancels it. The list, the flag and the handler are static and shared by every caller in
 * the process.
 */
package magic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    /** One entry for each live activity: two instances of a class are listed twice. */
    private static List<String> activeActivities = new ArrayList<>();

    /**
     * Only enableExit sets this, and nothing clears it, so until then stopping MainActivity
     * schedules nothing.
     */
    private static boolean exitEnabled = false;

    /**
     * Message 1 is the only one acted on. The activity list is checked when the delay runs out,
     * not when the exit was scheduled, so activities opened during the wait keep the process
     * alive.
     */
    private static Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (activeActivities.size() == 0) {
                        System.exit(0);
                    } else if (activeActivities.size() == 1 && activeActivities.contains(MainActivity.class.getName())) {
                        System.exit(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private static void scheduleExit() {
        // Removing first keeps at most one exit pending, so each new stop restarts the one-minute
        // wait instead of adding another.
        exitHandler.removeMessages(1);
        // 1 * 60 * 1000 = 60,000 ms.
        exitHandler.sendEmptyMessageDelayed(1, 1 * 60 * 1000);
    }

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    public static synchronized void enableExit() {
        exitEnabled = true;
    }

    public static void registerLifecycleCallbacks() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activeActivities.add(activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Any activity coming to the front cancels a pending exit, whatever its class.
                exitHandler.removeMessages(1);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (exitEnabled && activity instanceof MainActivity) {
                    scheduleExit();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // remove(Object) drops only the first matching name, so with two live instances
                // one entry stays until the second is destroyed.
                activeActivities.remove(activity.getClass().getName());
            }
        };
        // Registered on the application context, so every activity of this process is seen;
        // calling this twice registers a second set of callbacks and counts each activity twice.
        DockerApplication.getAppContext().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
