package com.qihoo.magic.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.xposed.R;

/**
 * Tells the user that an app of the docker is being started cold, from the start until its first
 * activity is created (complete). A notice that stays until complete() or
 * until it times out by itself.
 */
public class PendingLaunchTask {

    private static final String TAG = "PendingLaunchTask";

    /** An app started from the grid. */
    public static final int TYPE_APP = 1;
    /** A host app started with its Xposed plugins. */
    public static final int TYPE_PLUGIN_HOST = 2;

    private final Context context;
    private final Intent intent;
    private final int type;
    private Toast toast;
    private boolean completed;

    public PendingLaunchTask(Context context, Intent intent, int type) {
        this.context = context.getApplicationContext();
        this.intent = intent;
        this.type = type;
    }

    public void start() {
        if (completed) {
            return;
        }
        int message = type == TYPE_PLUGIN_HOST ? R.string.pending_launch_plugin_host
                : R.string.pending_launch_app;
        toast = Toast.makeText(context, context.getString(message, getAppLabel()), Toast.LENGTH_LONG);
        toast.show();
        if (AppConfig.DEBUG) {
            Log.d(TAG, "start: " + intent);
        }
    }

    public void complete() {
        completed = true;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (AppConfig.DEBUG) {
            Log.d(TAG, "complete: " + intent);
        }
    }

    private CharSequence getAppLabel() {
        String pkg = null;
        if (intent != null) {
            pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        }
        if (pkg == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }
}
