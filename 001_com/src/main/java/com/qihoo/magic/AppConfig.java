/*
 * Holds compile-time build switches and reads the distribution channel from the manifest's
 * application meta-data. Any failure in getChannel falls back to channel 0.
 */
package com.qihoo.magic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Build switches of the app, and its distribution channel.
 */
public final class AppConfig {

    public static final boolean DEBUG = false;

    public static final boolean MULTIDEX_ENABLED = true;

    /**
     * Strict mode follows the debug switch, so it is on only when DEBUG is true.
     */
    public static final boolean STRICT_MODE_ENABLED = DEBUG;

    /** When true the Xposed statement (guide) screen is never shown first. */
    public static final boolean SKIP_XPOSED_GUIDE = false;

    private static final String META_CHANNEL = "channel";

    /**
     * The channel number from the application's meta-data "channel"; 0 when it is not set.
     */
    public static int getChannel(Context context) {
        try {
            // GET_META_DATA is required: without it metaData comes back null and every call would
            // report channel 0.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getInt(META_CHANNEL, 0);
            }
        } catch (Exception e) {
            // not found, default channel
        }
        return 0;
    }
}
