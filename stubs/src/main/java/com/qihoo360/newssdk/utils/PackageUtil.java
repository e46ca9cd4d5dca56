/* Stand-in for the maker's news SDK (com.qihoo360.newssdk.utils): PackageUtil tells whether a package
 * is installed on the device. */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    public static boolean isPkgInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
