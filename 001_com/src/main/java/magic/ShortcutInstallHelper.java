package magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.morgoo.helper.Log;
import com.qihoo.magic.AppEnv;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.disguise.DisguiseManager;
import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.ipcpref.TaskScheduler;

import java.io.File;
import java.io.IOException;

/**
 * Installs a bundled shortcut APK and, once the system reports it installed, creates the launcher
 * shortcut for its avatar package and applies the disguise settings. The APK is copied from assets
 * into the files directory, and a PACKAGE_ADDED receiver is registered on the application context.
 * A 120-second task unregisters it if no install arrives. Each call uses a fresh instance, which
 * stays reachable through the receiver and task it owns until one of them unregisters.
 */
public class ShortcutInstallHelper {
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppEnv.DEBUG) {
                Log.i("ShortcutByInstallApkHelper", "onReceive: " + intent.getAction());
            }

            // The first PACKAGE_ADDED of any package ends the monitoring, even if it is not the
            // shortcut APK. The timeout is cancelled before unregistering so it cannot run later.
            if (intent != null && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                TaskScheduler.removeCallbacks(unregisterTask);
                unregisterInstallReceiver();

                Uri data = intent.getData();
                if (data != null) {
                    // For a package: URI, the scheme-specific part is the package name.
                    String shortcutPkg = data.getEncodedSchemeSpecificPart();
                    String avatarPkg = ShortcutApp.findAvatarPackage(shortcutPkg);
                    if (AppEnv.DEBUG) {
                        Log.i("ShortcutByInstallApkHelper", "onReceive: shortcutPkg = " + shortcutPkg
                                + ", avatarPkg = " + avatarPkg);
                    }

                    // Only a package that ShortcutApp.findAvatarPackage maps to a non-empty name
                    // gets a shortcut.
                    if (!TextUtils.isEmpty(avatarPkg)) {
                        try {
                            ShortcutCreator.createShortcut(DockerApplication.getAppContext(), avatarPkg, null, null);
                            DisguiseManager.applyDisguise(DisguiseConfigStore.getInstance(DockerApplication.getAppContext()),
                                    avatarPkg);
                        } catch (Exception e) {
                            if (AppEnv.DEBUG) {
                                Log.e("ShortcutByInstallApkHelper", "onReceive: ", e);
                            }
                        }
                    }
                }
            }
        }
    };

    private Runnable unregisterTask = new Runnable() {
        @Override
        public void run() {
            unregisterInstallReceiver();
        }
    };

    public static void installShortcut(Context context, ShortcutApp app) {
        new ShortcutInstallHelper().createAndInstallShortcut(context, app);
    }

    public void createAndInstallShortcut(Context context, ShortcutApp app) {
        // An already installed shortcut only shows a toast; nothing is copied or installed.
        if (!ShortcutUtil.isShortcutInstalled(app)) {
            File apkFile = null;
            boolean copied = false;
            try {
                apkFile = new File(context.getFilesDir(), app.apkName);
                // A stale copy is deleted first so createNewFile can succeed; if it still returns
                // false, copied stays false and no install starts.
                if (apkFile.exists()) {
                    apkFile.delete();
                }

                if (apkFile.createNewFile()) {
                    copied = FileUtils.copyToFile(context.getAssets().open("shortcuts".concat(File.separator).concat(app.apkName)), apkFile);
                    // before Android 7 the installer reads the file itself, without the FileProvider
                    apkFile.setReadable(true, false);
                }
            } catch (IOException e) {
                if (AppEnv.DEBUG) {
                    Log.e("ShortcutByInstallApkHelper", "createShortcut: ", e);
                }
            }

            // The receiver is armed before the installer starts so the PACKAGE_ADDED broadcast
            // cannot arrive unobserved.
            if (copied) {
                armInstallMonitor();
                PackageHelper.installApk(DockerApplication.getAppContext(), apkFile);
            }
        } else {
            Toast.makeText(context, R.string.shortcut_assistant_duplicate, Toast.LENGTH_SHORT).show();
        }
    }

    private void armInstallMonitor() {
        // Cancels any pending timeout; a new one is posted only if registration succeeded.
        TaskScheduler.removeCallbacks(unregisterTask);
        if (registerInstallReceiver()) {
            TaskScheduler.postDelayed(unregisterTask, 120000L);
        }
    }

    private boolean registerInstallReceiver() {
        boolean registered = false;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED carries a package: data URI, so without this scheme the filter would match
        // nothing.
        intentFilter.addDataScheme("package");

        try {
            DockerApplication.getAppContext().registerReceiver(installReceiver, intentFilter);
            registered = true;
        } catch (Exception e) {
            if (AppEnv.DEBUG) {
                Log.e("ShortcutByInstallApkHelper", "registerInstallMonitorReceiver: ", e);
            }
        }

        return registered;
    }

    /**
     * Both the receiver and the timeout call this; unregistering a second time throws
     * IllegalArgumentException, which is caught here.
     */
    private void unregisterInstallReceiver() {
        try {
            DockerApplication.getAppContext().unregisterReceiver(installReceiver);
        } catch (Exception e) {
            if (AppEnv.DEBUG) {
                Log.e("ShortcutByInstallApkHelper", "unregisterInstallMonitorReceiver: ", e);
            }
        }
    }
}
