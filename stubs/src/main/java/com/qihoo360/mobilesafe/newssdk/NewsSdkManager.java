/* Stand-in for the maker's news SDK manager (com.qihoo360.mobilesafe.newssdk): init() sets the news
 * SDK up once per process. */
package com.qihoo360.mobilesafe.newssdk;

import android.util.Log;

public class NewsSdkManager {

    private static final String TAG = "NewsSdkManager";

    private static NewsSdkManager sInstance;

    private boolean initialized;

    public static synchronized NewsSdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NewsSdkManager();
        }
        return sInstance;
    }

    private NewsSdkManager() {
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.d(TAG, "news sdk initialized");
    }
}
