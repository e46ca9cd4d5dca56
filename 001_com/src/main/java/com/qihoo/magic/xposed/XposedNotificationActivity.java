/*
 * Shows a floating prompt for a just-installed plugin named by the pkg_name extra. handleIntent
 * runs from both onCreate and onNewIntent; it stores the name, reports a show event, fills title
 * and icon, and schedules a close after 8 seconds. The launch button cancels that timer, reports a
 * click and hands off to launchOrPromptPlugin, finishing itself only when the name or plugin info
 * is missing. The close button cancels and finishes. All delayed work goes through one main-looper
 * handler, which is cleared in onDestroy.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import magic.ImageLoader;
import magic.StatsReporter;

public class XposedNotificationActivity extends Activity {

    private String pkgName;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xposed_notification);

        findViewById(R.id.btn_launch).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cleared first so the auto-close cannot finish the activity during the launch
                // hand-off.
                handler.removeCallbacksAndMessages(null);
                if (!TextUtils.isEmpty(pkgName)) {
                    XposedPluginManager2.PluginInfo info =
                            XposedPluginManager2.getInstance().getPluginInfo(pkgName);
                    if (info != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("pkg_name", info.pkgName);
                        StatsReporter.report("xp_click_guide_float_window_after_install", params);
                        // This activity does not finish itself on this path.
                        XposedPluginManager.launchOrPromptPlugin(
                                XposedNotificationActivity.this, info, true);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.plugin_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        });

        handleIntent(getIntent());
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Overwritten even when the new intent names no known plugin; in that case the earlier
            // timer stays scheduled.
            pkgName = intent.getStringExtra("pkg_name");
            if (!TextUtils.isEmpty(pkgName)) {
                XposedPluginManager2.PluginInfo info =
                        XposedPluginManager2.getInstance().getPluginInfo(pkgName);
                if (info != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("pkg_name", info.pkgName);
                    StatsReporter.report("xp_show_guide_float_window_after_install", params);
                    ((TextView)findViewById(R.id.plugin_title)).setText(
                            getString(R.string.xposed_install_plugin_ok, info.appName));
                    ImageLoader.getInstance().load(((ImageView)findViewById(R.id.plugin_icon)), info.icon);

                    // The previous timer is dropped so each shown plugin gets a fresh 8000 ms
                    // window.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, 8000L);
                }
            }
        }
    }
}
