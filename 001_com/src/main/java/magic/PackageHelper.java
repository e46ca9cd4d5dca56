/*
 * Classifies installed packages: system versus user apps, Google service packages split into a
 * core group and an optional group, a per-package override table, and whether a package is
 * installed. It also switches the app's ShortcutEntryActivity component on or off through
 * PackageManager and starts the system installer for an APK file. All methods are static. The only
 * shared state is the GMS_PACKAGES table, whose first three entries count as core, and the mutable
 * userOverrides map.
 */
package magic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.qihoo.magic.AppEnv;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.ShortcutEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageHelper {
    private static final String LOG_TAG = PackageHelper.class.getSimpleName();

    /**
     * Order matters: isCoreGmsApp scans indices 0 to 2 and isOptionalGmsApp scans index 3 upward.
     * Adding a core package means placing it in the first three slots and updating both loop
     * bounds.
     */
    private static final String[] GMS_PACKAGES = {
            "com.google.android.gsf",   // core
            "com.google.android.gms",   // core
            "com.google.android.gsf.login", // core
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.configupdater",
            "com.google.android.syncadapters.contacts",
            "com.google.android.feedback",
            "com.google.android.onetimeinitializer",
            "com.google.android.partnersetup",
            "com.google.android.setupwizard",
            "com.google.android.syncadapters.calendar",
            "com.android.vending",
            "com.google.android.play.games",
            "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn",
    };

    /**
     * Public and mutable, so any caller can add entries; hasPackageOverride treats a key mapped to
     * false exactly like an absent key.
     */
    public static HashMap<String, Boolean> userOverrides = new HashMap<String, Boolean>();

    static {
        userOverrides.put("com.meizu.gamecenter.service", false);
    }

    public static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static boolean isUpdatedSystemApp(PackageInfo pkg) {
        return ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * A package with a launcher activity is a user app unless it carries the system or
     * updated-system flag. Without one, it counts only if it exposes an ACTION_MAIN activity in
     * the Xposed module-settings category, and then the same flag test applies. A flagged system
     * app never qualifies on either path.
     */
    public static boolean isUserApp(PackageInfo packageInfo, Context context) {
        boolean user = true;

        if (context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
            // has launch activity
            user = !(isSystemApp(packageInfo) || PackageHelper.isUpdatedSystemApp(packageInfo));
        } else {
            // no main launch activity, check xposed module settings
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory("de.robv.android.xposed.category.MODULE_SETTINGS");
            i.setPackage(packageInfo.packageName);
            List<ResolveInfo> res = context.getPackageManager().queryIntentActivities(i, 0);
            // A null or empty query result means there is no settings activity, so the package is
            // not a user app.
            if (res == null || res.size() <= 0) {
                user = false;
            } else {
                // has xposed settings activity, check system flag
                user = !(isSystemApp(packageInfo) || PackageHelper.isUpdatedSystemApp(packageInfo));
            }
        }

        return user;
    }

    public static boolean isSelfPackage(PackageInfo pInfo, Context context) {
        return pInfo.packageName.equalsIgnoreCase(context.getPackageName());
    }

    /**
     * The comparison ignores case; a null name matches nothing because equalsIgnoreCase returns
     * false for null.
     */
    public static boolean isGmsPackageName(String pkgName) {
        boolean gmsPkg = false;
        for (int i = 0; i < GMS_PACKAGES.length; i++) {
            if (GMS_PACKAGES[i].equalsIgnoreCase(pkgName)) {
                gmsPkg = true;
                break;
            }
        }

        return gmsPkg;
    }

    public static boolean isGmsApp(PackageInfo pi) {
        boolean isGmsPackage = false;
        for (int i = 0; i < GMS_PACKAGES.length; i++) {
            if (GMS_PACKAGES[i].equalsIgnoreCase(pi.packageName)) {
                isGmsPackage = true;
                break;
            }
        }

        return isGmsPackage;
    }

    /**
     * Only indices 0 to 2 are checked, the entries marked core in GMS_PACKAGES.
     */
    public static boolean isCoreGmsApp(PackageInfo pi) {
        boolean isGmsPackage = false;
        for (int i = 0; i < 3; i++) {
            if (GMS_PACKAGES[i].equalsIgnoreCase(pi.packageName)) {
                isGmsPackage = true;
                break;
            }
        }

        return isGmsPackage;
    }

    public static boolean isOptionalGmsApp(PackageInfo pi) {
        boolean isGmsPackage = false;
        // Scans from the end down to index 3, covering every non-core entry; the direction does
        // not change the result.
        for (int i = GMS_PACKAGES.length - 1; i >= 3; i--) {
            if (GMS_PACKAGES[i].equalsIgnoreCase(pi.packageName)) {
                isGmsPackage = true;
                break;
            }
        }

        return isGmsPackage;
    }

    public static boolean hasPackageOverride(PackageInfo pi) {
        Boolean isOverride = userOverrides.get(pi.packageName);
        return isOverride != null ? isOverride.booleanValue() : false;
    }

    public static boolean isMagicAssistant(final String pkgName) {
        return "com.magic.assistant".equals(pkgName);
    }

    /**
     * Returns null rather than an empty list for a null input, and keeps the input order,
     * duplicates included.
     */
    public static ArrayList<String> extractPackageNames(@Nullable List<PackageInfo> packages) {
        if (packages != null) {
            ArrayList<String> packageNames = new ArrayList<String>(packages.size());
            for (PackageInfo info : packages) {
                packageNames.add(info.packageName);
            }

            return packageNames;
        }

        return null;
    }

    /**
     * On any exception the result stays 0, which is
     * PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, so a failure reads the same as the manifest
     * default state.
     */
    public static int getShortcutEnabledState(Context context) {
        int enabledState = 0;

        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), ShortcutEntryActivity.class.getName());
            enabledState = context.getPackageManager().getComponentEnabledSetting(componentName);
        } catch (Exception ex) {
            if (AppEnv.DEBUG) {
                Log.i(LOG_TAG, "activiate shortcut entry activity failed", ex);
            }
        }

        return enabledState;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean exists = false;

        if (context.getPackageManager() != null) {
            PackageInfo info = null;
            try {
                // Only a successful lookup sets info; NameNotFoundException or any other exception
                // leaves the result false.
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception exp) {
            }

            if (info != null)
                exists = true;
        }

        return exists;
    }

    public static void setShortcutEnabled(Context context, boolean enabled) {
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), ShortcutEntryActivity.class.getName());
            // DONT_KILL_APP keeps the current process running while the component state changes.
            context.getPackageManager().setComponentEnabledSetting(componentName,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception ex) {
            if (AppEnv.DEBUG) {
                Log.i(LOG_TAG, "activiate shortcut entry activity failed", ex);
            }
        }
    }

    public static void installApk(Context context, File apkFile) {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(DockerApplication.getAppContext(),
                    "com.qihoo.magic.xposed".concat(".fileprovider"), apkFile);
            promptInstall.setDataAndType(uri,"application/vnd.android.package-archive");
        } else {
            promptInstall.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        // addFlags keeps the read grant set above; NEW_TASK is required because the caller's
        // context may not be an Activity.
        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(promptInstall);
    }
}
