/* Stand-in for the keep-alive daemon SDK (com.daemon.sdk.core.activity): the SDK's keep-alive
 * activity; the app only tells it apart from its own activities. */
package com.daemon.sdk.core.activity;

import android.app.Activity;

public class KeepLiveActivity extends Activity {
}
