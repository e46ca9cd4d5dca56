/*
 * Asks the user whether to also add packages linked to a target app, and returns the chosen list
 * to the caller. onCreate reads the target package from the intent data and asks the MSDocker
 * plugin manager for its relevant packages. It keeps those the plugin side reports as not
 * installed but the device's PackageManager can find; if none remain, it finishes at once with no
 * result. setupViews then wires confirm and cancel, fills the tip with the target's label and
 * loads icons on a background task, and the caller reads the confirmed array with
 * getRelevantPackagesExtra.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.magic.view.AppRelevanceView;
import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RelevantInstallActivity extends Activity {

    /**
     * Target package taken from the intent data URI; set in onCreate before any view work reads
     * it.
     */
    private String packageName;
    /**
     * Packages missing on the plugin side but present on the device, built once in onCreate and
     * read later by the confirm button and the icon task.
     */
    private List<String> installablePackages = new LinkedList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        // For a URI such as package:com.example.app the scheme-specific part is com.example.app.
        packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }

        String[] relevantPackages = MSDocker.pluginManager().getRelevantPackages(packageName, 0);
        if (relevantPackages != null) {
            for (String pkg : relevantPackages) {
                // Only packages the plugin side reports as not installed are candidates; one the
                // device's PackageManager cannot find throws NameNotFoundException and is skipped
                // by continue.
                if (PluginInstallHelper.getInstallState(this, pkg) == PluginInstallHelper.STATE_NOT_INSTALLED) {
                    try {
                        getPackageManager().getPackageInfo(pkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    installablePackages.add(pkg);
                }
            }
        }

        // With no candidate the activity closes without calling setResult, so the caller gets
        // RESULT_CANCELED and no extra.
        if (installablePackages == null || installablePackages.size() < 1) {
            finish();
            return;
        }

        setContentView(R.layout.activity_relevant_install);
        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The whole list goes back as a String array under relevant_packages, the key
                // getRelevantPackagesExtra reads.
                data.putExtra("relevant_packages", installablePackages.toArray(
                        new String[installablePackages.size()]));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        final PackageManager packageManager = getPackageManager();
        TextView tips = (TextView) findViewById(R.id.relevence_tips);
        // If the target is not installed on the device the stack trace is printed and the tip
        // keeps the layout's text.
        try {
            ApplicationInfo appInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            String appName = appInfo.loadLabel(packageManager).toString();
            tips.setText(getResources().getString(R.string.tips_add_relevant_packages, appName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final AppRelevanceView relevanceView = (AppRelevanceView) findViewById(R.id.app_relevance);
        new AsyncTask<Void, Void, List<Bitmap>>() {

            // Icon lookups run off the main thread; the target's icon comes first, then one per
            // candidate in list order.
            @Override
            protected List<Bitmap> doInBackground(Void... params) {
                List<Bitmap> icons = new ArrayList<Bitmap>(4);
                try {
                    Drawable draw = packageManager.getApplicationIcon(packageName);
                    // Icons that are not BitmapDrawable are dropped, so the list can be shorter
                    // than the package count and positions need not match packages.
                    if (draw instanceof BitmapDrawable) {
                        icons.add(((BitmapDrawable) draw).getBitmap());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                for (String pkg : installablePackages) {
                    try {
                        Drawable draw = packageManager.getApplicationIcon(pkg);
                        if (draw instanceof BitmapDrawable) {
                            icons.add(((BitmapDrawable) draw).getBitmap());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                return icons;
            }

            @Override
            protected void onPostExecute(List<Bitmap> bitmaps) {
                // Runs on the main thread, so the view can be updated here.
                relevanceView.setIcons(bitmaps);
                super.onPostExecute(bitmaps);
            }
        }.execute();
    }

    /**
     * Reads the array set by the confirm button; getStringArrayExtra returns null when the result
     * came from cancel or the early finish.
     */
    public static String[] getRelevantPackagesExtra(Intent result) {
        return result.getStringArrayExtra("relevant_packages");
    }
}
