/* Stand-in for the container engine (host program): its statistics reporter's settings. The
 * stand-in sends nothing; it keeps the settings and logs them when logging is on. */
package com.qihoo.msdocker.report;

import android.content.Context;

public class MSReporter {

    private static final String TAG = "MSReporter";

    public static class Config {

        private static String appKey;
        private static String channel;
        private static boolean logging;

        public static void setAppkey(Context context, String key) {
            appKey = key;
            if (logging) {
                android.util.Log.d(TAG, "app key: " + key);
            }
        }

        public static void enableLogging(boolean enabled) {
            logging = enabled;
        }

        public static void setChannel(Context context, String ch) {
            channel = ch;
            if (logging) {
                android.util.Log.d(TAG, "channel: " + ch);
            }
        }
    }
}
