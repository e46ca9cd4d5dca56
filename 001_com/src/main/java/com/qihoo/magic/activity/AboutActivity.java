/*
 * Fills the about page once, in onCreate: the back row finishes the activity, the version text
 * comes from the package manager, and the new-version row follows UpdateChecker.hasNewVersion().
 */
package com.qihoo.magic.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.magic.xposed.R;

import magic.UpdateChecker;

/**
 * The app's name and version, and whether a newer version is known.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String versionName = "";
        // If the lookup throws, versionName stays empty and the formatted text shows no version.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
        findViewById(R.id.about_new_version).setVisibility(
                UpdateChecker.hasNewVersion() ? View.VISIBLE : View.GONE);
    }
}
