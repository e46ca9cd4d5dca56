/*
 * Builds launcher broadcasts that add or remove a home-screen shortcut for a docker app, and keeps
 * each label in a private preferences file keyed by package. createShortcut fills in a missing
 * label or icon from the docker's package info, sends the install broadcast and records the label.
 * deleteShortcut reads that label back to build a matching uninstall broadcast, then drops the
 * record. Both share buildLaunchIntent, so the same package always gets an equal intent.
 * getAppLabel and getAppIcon fall back to the package name and to the app's own icon when the
 * docker has no readable entry.
 */
package magic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.JumpBridge;
import com.qihoo.magic.MainActivity;
import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

/**
 * Puts launcher shortcuts for the apps of the docker on the home screen and takes them off. A
 * shortcut opens JumpBridge with the app's package; the one for this app itself opens the main
 * screen. The label of each shortcut made is kept, because the launcher removes a shortcut only by
 * the same label and intent.
 */
public class ShortcutCreator {

    private static final String TAG = "ShortcutCreator";

    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static final String PREFS_NAME = "shortcut_labels";

    /**
     * A null label or icon stands for the app's own, read from the docker (user space 0).
     */
    public static void createShortcut(Context context, String packageName, CharSequence label, Bitmap icon) {
        // A null label is resolved through getAppLabel, which falls back to the package name, so
        // label.toString() below always has a value to work on.
        if (label == null) {
            label = getAppLabel(context, packageName, 0);
        }
        if (icon == null) {
            // The drawable is turned into a bitmap because the icon extra carries a Bitmap. With
            // no loadable docker icon, this is the bundled xposed_icon.
            icon = UiUtils.drawableToBitmap(getAppIcon(context, packageName, 0));
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label.toString());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, buildLaunchIntent(context, packageName));
        // Asks the launcher not to add a second shortcut with the same name and intent.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
        // The label is stored after the broadcast and keyed by package, so a later createShortcut
        // with another label overwrites the one deleteShortcut will use. For example, creating
        // "com.example.app" as "Work" stores "Work" under that key.
        getPrefs(context).edit().putString(packageName, label.toString()).apply();
        if (AppConfig.DEBUG) {
            Log.d(TAG, "createShortcut: " + packageName + " as " + label);
        }
    }

    /**
     * Removes the shortcut made for the package, by the label it was made with.
     */
    public static void deleteShortcut(Context context, String packageName) {
        SharedPreferences prefs = getPrefs(context);
        String label = prefs.getString(packageName, null);
        // With no stored label, because the shortcut was never made here or was already deleted,
        // the current docker label is used. That label matches the shortcut only if the app's
        // label has not changed since it was made.
        if (label == null) {
            label = getAppLabel(context, packageName, 0).toString();
        }
        Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, buildLaunchIntent(context, packageName));
        context.sendBroadcast(shortcut);
        // The record is dropped whatever the launcher does with the broadcast, since sendBroadcast
        // gives no result back.
        prefs.edit().remove(packageName).apply();
        if (AppConfig.DEBUG) {
            Log.d(TAG, "deleteShortcut: " + packageName + " as " + label);
        }
    }

    /**
     * Resolves in this order: this app's own package gives app_name; a docker package with
     * application info gives its loaded label; anything else gives the package name itself. userId
     * selects the docker user space.
     */
    public static CharSequence getAppLabel(Context context, String packageName, int userId) {
        if (context.getPackageName().equals(packageName)) {
            return context.getString(R.string.app_name);
        }
        PackageInfo info = MSDocker.pluginManager().getPackageInfo(packageName, 0, userId);
        if (info != null && info.applicationInfo != null) {
            try {
                return info.applicationInfo.loadLabel(context.getPackageManager());
            } catch (Exception e) {
                if (AppConfig.DEBUG) {
                    Log.e(TAG, "getAppLabel: " + packageName, e);
                }
            }
        }
        return packageName;
    }

    /**
     * Mirrors getAppLabel: it returns the docker icon when that can be loaded. Otherwise,
     * including for this app's own package, it returns the bundled xposed_icon.
     */
    public static Drawable getAppIcon(Context context, String packageName, int userId) {
        if (!context.getPackageName().equals(packageName)) {
            PackageInfo info = MSDocker.pluginManager().getPackageInfo(packageName, 0, userId);
            if (info != null && info.applicationInfo != null) {
                try {
                    return info.applicationInfo.loadIcon(context.getPackageManager());
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        Log.e(TAG, "getAppIcon: " + packageName, e);
                    }
                }
            }
        }
        return context.getResources().getDrawable(R.drawable.xposed_icon);
    }

    /**
     * This app's own package opens MainActivity as a launcher entry. Every other package opens
     * JumpBridge with the package in EXTRA_WHO, so a shortcut never starts the app directly. The
     * same package always yields an equal intent, which removal by intent relies on.
     */
    private static Intent buildLaunchIntent(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (context.getPackageName().equals(packageName)) {
            intent.setClassName(context.getPackageName(), MainActivity.class.getName());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setClassName(context.getPackageName(), JumpBridge.class.getName());
            intent.putExtra(JumpBridge.EXTRA_WHO, packageName);
        }
        return intent;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
