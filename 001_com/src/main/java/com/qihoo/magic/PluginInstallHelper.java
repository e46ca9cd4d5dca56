/*
 * Static helpers over the MSDocker plugin manager. Status queries combine the docker with the
 * device's PackageManager. There are three install paths (an APK file, an app already on the
 * device, and a downloaded Xposed plugin update), plus removal and a launch-progress task. Install
 * results go to the IPackageInstallCallback, while the plugin manager's returned int is only
 * logged. When the source to install is missing, notifyFailed reports the failure to the callback
 * directly.
 */
package com.qihoo.magic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.magic.ui.PendingLaunchTask;
import com.qihoo.msdocker.MSDocker;

import java.io.File;
import java.util.List;

/**
 * Installs apps into the docker and removes them, all in user space 0, through the plugin manager.
 */
public class PluginInstallHelper {

    private static final String TAG = "PluginInstallHelper";

    /** getInstallType: the package is neither in the docker nor on the device. */
    public static final int TYPE_NOT_INSTALLED = 0;
    /** getInstallType: the package is on the device only. */
    public static final int TYPE_ON_DEVICE = 1;
    /** getInstallType: the package is in the docker. */
    public static final int TYPE_IN_DOCKER = 2;

    /** getInstallState: not in the docker. */
    public static final int STATE_NOT_INSTALLED = 0;
    /** getInstallState: being installed into the docker. */
    public static final int STATE_INSTALLING = 1;
    /** getInstallState: in the docker. */
    public static final int STATE_INSTALLED = 2;

    /** The docker's flag to replace a package it already holds. */
    private static final int INSTALL_REPLACE_EXISTING = 2;

    public static int getInstallType(Context context, String pkg) {
        // The docker is checked first, so a package both in the docker and on the device reports
        // TYPE_IN_DOCKER. A result of -1 from getInstallType is read as the docker not holding the
        // package.
        if (MSDocker.pluginManager().getInstallType(pkg, 0) != -1) {
            return TYPE_IN_DOCKER;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return TYPE_ON_DEVICE;
        } catch (PackageManager.NameNotFoundException e) {
            return TYPE_NOT_INSTALLED;
        }
    }

    public static int getInstallState(Context context, String pkg) {
        // Installing takes priority over installed: a package for which both checks hold reports
        // STATE_INSTALLING.
        if (MSDocker.pluginManager().isPackageInstalling(pkg, 0)) {
            return STATE_INSTALLING;
        }
        if (MSDocker.pluginManager().getInstallType(pkg, 0) != -1) {
            return STATE_INSTALLED;
        }
        return STATE_NOT_INSTALLED;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        // The plugin manager's list is returned as is, with no null check here.
        return MSDocker.pluginManager().getInstalledPackages(0, 0);
    }

    /**
     * Installs the APK file at path as a new package of the docker.
     */
    public static void installApk(Context context, String path, IPackageInstallCallback callback) {
        // The result code is only logged, never returned to the caller.
        int result = MSDocker.pluginManager().installPackage(path, 0, callback, 0);
        if (AppConfig.DEBUG) {
            Log.d(TAG, "installApk: " + path + " -> " + result);
        }
    }

    /**
     * Installs the app of the device named pkg into the docker.
     */
    public static void installHostApp(Context context, String pkg, IPackageInstallCallback callback) {
        PackageInfo info;
        try {
            // installPackageFromSys needs the device's PackageInfo. A package that is not on the
            // device fails through the callback without touching the docker.
            info = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            notifyFailed(callback, pkg);
            return;
        }
        int result = MSDocker.pluginManager().installPackageFromSys(info, 0, callback);
        if (AppConfig.DEBUG) {
            Log.d(TAG, "installHostApp: " + pkg + " -> " + result);
        }
    }

    /**
     * Installs the Xposed plugin pkg from its downloaded APK (files/Update/pkg.apk), replacing the
     * version already in the docker.
     */
    public static void installXposedPlugin(Context context, String pkg, IPackageInstallCallback callback) {
        // For example, for pkg "a.b" the file is the files dir + /Update/a.b.apk. A missing file,
        // or a directory at that path, fails through the callback.
        File apk = new File(context.getFilesDir() + File.separator + "Update", pkg + ".apk");
        if (!apk.isFile()) {
            notifyFailed(callback, pkg);
            return;
        }
        // The replace flag is passed only when the docker already holds pkg; a first install
        // passes no flags.
        int flags = MSDocker.pluginManager().getInstallType(pkg, 0) != -1 ? INSTALL_REPLACE_EXISTING : 0;
        int result = MSDocker.pluginManager().installPackage(apk.getPath(), flags, callback, 0);
        if (AppConfig.DEBUG) {
            Log.d(TAG, "installXposedPlugin: " + pkg + " -> " + result);
        }
    }

    public static void uninstallPackage(Context context, String pkg, IPackageInstallCallback callback) {
        MSDocker.pluginManager().deletePackage(pkg, 0, callback, 0);
    }

    /**
     * Shows that the app of intent is starting until the returned task is completed.
     */
    public static PendingLaunchTask startLaunchTask(Context context, Intent intent, int type) {
        PendingLaunchTask task = new PendingLaunchTask(context, intent, type);
        // start runs before the return, so the caller gets a task that is already showing the
        // launch.
        task.start();
        return task;
    }

    public static void notifyFailed(IPackageInstallCallback callback, String pkg) {
        // A null callback makes this a no-op.
        if (callback != null) {
            try {
                // Reports pkg with success false. A RemoteException thrown by the callback is only
                // logged.
                callback.onFinished(pkg, false);
            } catch (RemoteException e) {
                Log.e(TAG, "onFinished", e);
            }
        }
    }
}
