/* Stand-in for the maker's silent-update SDK (com.qihoo360.mobilesafe.update): onFileDownloaded takes
 * the info of a downloaded update file (a Parcelable the app passes on) and logs it (there is no
 * update installer here). */
package com.qihoo360.mobilesafe.update;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

public class UpdateInstaller {

    private static final String TAG = "UpdateInstaller";

    public static void onFileDownloaded(Context context, Parcelable info) {
        if (info == null) {
            return;
        }
        Log.d(TAG, "update downloaded: " + info);
    }
}
