/*
 * Compares a version code kept in the shared Pref store with the installed package's versionCode.
 */
package magic;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Whether a newer version of the app is known: the version code last
 * announced by the update service, stored as "update_version_code", against the installed one.
 */
public class UpdateChecker {

    public static boolean hasNewVersion() {
        int announced = Pref.getDefaultSharedPreferences().getInt("update_version_code", 0);
        // A missing key reads as 0, so no announcement, or a non-positive one, means no update
        // without asking the package manager.
        if (announced <= 0) {
            return false;
        }
        Context context = DockerApplication.getAppContext();
        try {
            // The comparison is strictly greater: an announced 120 against an installed 118 is
            // true, while an equal 118 is false.
            return announced > context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
