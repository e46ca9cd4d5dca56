/*
 * Activity that takes its base context directly instead of through the lifecycle and reports the
 * package it was built with, so tests can present it as the main screen of any package.
 */
package com.tencent.mm.ui;

import android.app.Activity;
import android.content.Context;

/** Test fixture: WeChat's main screen as the share and tip hooks see it, an activity of pkg. */
public class LauncherUI extends Activity {

    private final String pkg;

    public LauncherUI(Context base, String pkg) {
        attachBaseContext(base);
        this.pkg = pkg;
    }

    @Override
    public String getPackageName() {
        return pkg;
    }

    /** As Android gives it: the class name less the package, where the class is in it. */
    @Override
    public String getLocalClassName() {
        String cls = getClass().getName();
        // With pkg "com.tencent.mm" this returns "ui.LauncherUI"; with any other package it
        // returns the full class name.
        return cls.startsWith(pkg + ".") ? cls.substring(pkg.length() + 1) : cls;
    }
}
