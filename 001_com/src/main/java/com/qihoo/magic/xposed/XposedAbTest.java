/*
 * Puts the device in one of two A/B buckets derived from its device id and reports the matching
 * tag for the plugin-share experiment. getBucket computes the bucket once and stores it in shared
 * preferences, so later calls return the stored value. getAbTestTag maps the bucket to an
 * AbTestTag, and reportAbTestTag passes that tag to QHConfig under a fixed case id.
 */
package com.qihoo.magic.xposed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import magic.DeviceIdHelper;

public class XposedAbTest {

    private static int getBucket(Context context) {
        // load from local
        int ret = Pref.getDefaultSharedPreferences().getInt("key_ab_test_xposed_plugin_share", -1);
        // -1 is the "not yet assigned" default. Any stored value returns at once, so a device
        // keeps its bucket across runs.
        if (ret != -1) {
            return ret;
        }
        String deviceId = DeviceIdHelper.getDeviceId(context);
        // A null or empty id, or one shorter than four characters, is put in bucket 0, and that
        // choice is stored.
        if (TextUtils.isEmpty(deviceId) || deviceId.length() < 4) {
            Pref.getDefaultSharedPreferences().edit().putInt("key_ab_test_xposed_plugin_share", 0).apply();
            return 0;
        }
        deviceId = deviceId.trim();
        // Keeps the last four characters, reads them as hex and takes the value modulo 2. For
        // example, a tail of "3a7f" is 14975, which is odd, so the device gets bucket 1.
        deviceId = deviceId.substring(deviceId.length() - 4, deviceId.length());
        try {
            int value = Integer.parseInt(deviceId, 16);
            ret = value % 2;
            Pref.getDefaultSharedPreferences().edit().putInt("key_ab_test_xposed_plugin_share", ret).apply();
            return ret;
        } catch (Exception ignored) {
            // A tail that is not hex, such as "zzzz", falls to bucket 0. The result is stored so
            // the parse is not tried again.
            Pref.getDefaultSharedPreferences().edit().putInt("key_ab_test_xposed_plugin_share", 0).apply();
            return 0;
        }
    }

    public static AbTestTag getAbTestTag(Context context) {
        final int BUCKET_A = 0;
        final int BUCKET_B = 1;
        switch (getBucket(context)) {
            case BUCKET_A:
                return AbTestTag.A;
            case BUCKET_B:
                return AbTestTag.B;
            default:
                // Any stored value other than 0 or 1 is treated as bucket A.
                return AbTestTag.A;
        }
    }

    public static void reportAbTestTag(Context context) {
        // Use case, xposed plugin share.
        String caseId = "ab_test_xposed_plugin_share_case_id";
        AbTestTag tag = getAbTestTag(context);
        QHConfig.setAbTestTag(context, caseId, tag);
    }
}
