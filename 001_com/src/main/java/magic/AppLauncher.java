/*
 * launch looks up the package's launch intent in the plugin manager. With an intent it starts the
 * app through the engine's service; without one it works out why the app cannot start. It then
 * maps the resulting code to a toast, and success shows nothing. When the caller passes no
 * callback, PendingLaunchCallback shows a waiting task on a cold start and completes it once the
 * first activity is created. Both engine callbacks post to TaskRunner, so task and created are
 * only touched from that one thread.
 */
package magic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.widget.Toast;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.qihoo.magic.AppConfig;
import com.qihoo.magic.PluginInstallHelper;
import com.qihoo.magic.ui.PendingLaunchTask;
import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.MSPluginManager;
import com.qihoo360.mobilesafe.ipcpref.TaskRunner;

/**
 * Starts an app of the docker (user space 0) at its launch activity, and tells the user when it
 * cannot start.
 */
public class AppLauncher {

    private static final String TAG = "AppLauncher";

    public static void launch(Context context, PackageInfo packageInfo) {
        // A null package info is ignored and no toast is shown.
        if (packageInfo == null) {
            return;
        }
        launch(context, packageInfo.packageName, null);
    }

    /**
     * callback hears the start; without one, a cold start shows a PendingLaunchTask until the
     * app's first activity is created.
     */
    public static void launch(Context context, String pkg, IActivityCallback callback) {
        MSPluginManager pm = MSDocker.pluginManager();
        int result;
        // Every plugin manager call here passes user 0, so apps in other spaces are never looked
        // up or started.
        Intent intent = pm.getLaunchIntentForPackage(pkg, 0);
        // With no launch intent, the cause is chosen in order: install in progress first, then an
        // install type of -1 (treated as not found), else a generic failure. For example, a
        // package that is still installing gives the installing toast.
        if (intent == null) {
            if (pm.isPackageInstalling(pkg, 0)) {
                result = MSPluginManager.LAUNCH_ACTIVITY_PACKAGE_INSTALLING;
            } else if (pm.getInstallType(pkg, 0) == -1) {
                result = MSPluginManager.LAUNCH_ACTIVITY_PACKAGE_NOT_FOUND;
            } else {
                result = MSPluginManager.LAUNCH_ACTIVITY_FAIL;
            }
        } else {
            if (callback == null) {
                callback = new PendingLaunchCallback(context);
            }
            result = pm.startMainActivityByService(intent, null, 0, null, callback, 0);
        }
        if (AppConfig.DEBUG) {
            Log.d(TAG, "launch: " + pkg + " -> " + result);
        }
        int message;
        // UPGRADING can only come back from startMainActivityByService, because the branch without
        // an intent never picks it; any other unknown code falls to the generic failure text.
        switch (result) {
            case MSPluginManager.LAUNCH_ACTIVITY_SUCCESS:
                return;
            case MSPluginManager.LAUNCH_ACTIVITY_PACKAGE_INSTALLING:
                message = R.string.launch_app_installing;
                break;
            case MSPluginManager.LAUNCH_ACTIVITY_PACKAGE_UPGRADING:
                message = R.string.launch_app_upgrading;
                break;
            case MSPluginManager.LAUNCH_ACTIVITY_PACKAGE_NOT_FOUND:
                message = R.string.launch_app_not_found;
                break;
            default:
                message = R.string.launch_app_failed;
                break;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static class PendingLaunchCallback extends IActivityCallback.Stub {

        private final Context context;
        private PendingLaunchTask task;
        /**
         * Set once the first activity exists, so a cold-launch report that arrives after it does
         * not open a task that nothing would complete.
         */
        private boolean created;

        PendingLaunchCallback(Context context) {
            // The application context is kept because the engine holds this callback after the
            // calling page may be gone.
            this.context = context.getApplicationContext();
        }

        // The engine calls on a binder thread: the task's toast is shown and completed on the main thread.
        @Override
        public void onColdLaunch(final boolean cold, final Intent intent) {
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    // If onActivityCreate's runnable already ran, created is true and no task
                    // starts; otherwise the task is kept here for onActivityCreate to complete.
                    if (cold && !created) {
                        task = PluginInstallHelper.startLaunchTask(context, intent, PendingLaunchTask.TYPE_APP);
                    }
                }
            });
        }

        @Override
        public void onActivityCreate() {
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    created = true;
                    if (task != null) {
                        task.complete();
                        // Cleared so that a later create call does not complete the same task
                        // twice.
                        task = null;
                    }
                }
            });
        }

        @Override
        public void onActivityResume() {
        }

        @Override
        public void onActivityDestroy() {
        }

        @Override
        public void onActivityFirstFrame() {
        }
    }
}
