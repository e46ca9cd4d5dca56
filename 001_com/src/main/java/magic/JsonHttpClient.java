/*
 * Passes the connectivity check straight to NetworkUtil.isNetworkConnected and adds no logic of
 * its own.
 */
package magic;

import android.content.Context;

import com.qihoo360.newssdk.utils.NetworkUtil;

/**
 * Network checks for the code that fetches JSON.
 */
public final class JsonHttpClient {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
