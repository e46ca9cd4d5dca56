/*
 * A trampoline activity: it reads the target package from EXTRA_WHO and asks AppLauncher to start
 * it. It finishes in the same onCreate, so it never stays on screen. The version extras are read
 * only for the debug log.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import magic.AppLauncher;

/**
 * Opened by the shortcut helper apps: starts the app they name in the docker, then closes.
 */
public class JumpBridge extends Activity {

    private static final String TAG = "JumpBridge";

    public static final String EXTRA_WHO = "com.qihoo.magic.shortcut.who";
    public static final String EXTRA_VERSION_NAME = "com.qihoo.magic.shortcut.version_name";
    public static final String EXTRA_VERSION_CODE = "com.qihoo.magic.shortcut.version_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra leaves who null, and then nothing is launched.
        String who = getIntent() != null ? getIntent().getStringExtra(EXTRA_WHO) : null;
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onCreate: who = " + who + ", helper "
                    + getIntent().getStringExtra(EXTRA_VERSION_NAME) + "/"
                    + getIntent().getIntExtra(EXTRA_VERSION_CODE, 0));
        }
        if (!TextUtils.isEmpty(who)) {
            AppLauncher.launch(this, who, null);
        }
        // finish runs whether or not a launch was attempted.
        finish();
    }
}
