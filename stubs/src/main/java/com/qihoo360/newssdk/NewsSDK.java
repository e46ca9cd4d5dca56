/* Stand-in for the maker's news SDK (com.qihoo360.newssdk): NewsSDK gives the SDK versions and the
 * device's machine id (mid) sent with policy requests. */
package com.qihoo360.newssdk;

import android.app.ActivityThread;
import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public class NewsSDK {

    private static final String VERSION = "1.0.0";
    private static final String APULL_SDK_VERSION = "1.0.0";

    private static String sMid;

    public static String getVersion() {
        return VERSION;
    }

    public static String getApullSdkVersion() {
        return APULL_SDK_VERSION;
    }

    /** The md5 of the device's ANDROID_ID. */
    public static synchronized String getMid() {
        if (sMid == null) {
            String id = null;
            Context ctx = ActivityThread.currentApplication();
            if (ctx != null) {
                id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (id == null) {
                id = "";
            }
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                String hex = new BigInteger(1, md.digest(id.getBytes("UTF-8"))).toString(16);
                while (hex.length() < 32) {
                    hex = "0" + hex;
                }
                sMid = hex;
            } catch (Exception e) {
                return id;
            }
        }
        return sMid;
    }
}
