/*
 * Builds one share image for the plugin named by the pkg_name extra, previews it, and gives the
 * same path to four share buttons. The buttons differ in which XposedPluginManager methods they
 * call. They also differ in the target tag put before the package name in the xp_share_plugin
 * report: wx_session, wx_timeline, dual_wx_session or dual_wx_timeline. The close button finishes
 * without recording or reporting anything.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import magic.StatsReporter;

/**
 * Each of the four targets shares the image if one was made, or else the share text. If neither
 * exists it shares nothing, but it still records the share, reports it and finishes.
 */
public class XposedShareActivity extends Activity {

    /**
     * Null when the extra is absent; it is then passed on as null, and string concatenation makes
     * the report value read e.g. "wx_session:null".
     */
    private String pkgName;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xposed_share);

        Intent intent = getIntent();
        if (intent != null) {
            pkgName = intent.getStringExtra("pkg_name");
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Made once during onCreate and captured by all four buttons; an empty result leaves the
        // preview unset and sends every button to the text fallback.
        final String imagePath = XposedPluginManager.createShareImage(this, pkgName);

        if (!TextUtils.isEmpty(imagePath)) {
            ((ImageView)findViewById(R.id.iv_plugin)).setImageURI(Uri.fromFile(new File(imagePath)));
        }

        // The two plain targets call the Ui-suffixed share methods.
        findViewById(R.id.layout_share_to_session).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The share text is looked up again on every click.
                String shareText = XposedPluginManager.getShareText(pkgName);
                if (!TextUtils.isEmpty(imagePath)) {
                    XposedPluginManager.shareImageToWeixinUi(XposedShareActivity.this, imagePath);
                } else if (!TextUtils.isEmpty(shareText)) {
                    XposedPluginManager.shareTextToWeixinUi(XposedShareActivity.this, shareText);
                }
                // The share time is recorded even when neither an image nor a text was available.
                XposedShareManager.recordShareTime(pkgName);

                Map<String, String> params = new HashMap<>();
                // Target tag and package name are joined with a colon into a single parameter
                // value.
                params.put("share_path_and_pkg_name", "wx_session:" + pkgName);
                StatsReporter.report("xp_share_plugin", params);
                // finish runs after the share call returns, whichever branch was taken.
                finish();
            }
        });

        findViewById(R.id.layout_share_to_timeline).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String shareText = XposedPluginManager.getShareText(pkgName);
                if (!TextUtils.isEmpty(imagePath)) {
                    // For timeline shares the share text is passed along with the image.
                    XposedPluginManager.shareImageToTimelineUi(XposedShareActivity.this, imagePath, shareText);
                } else if (!TextUtils.isEmpty(shareText)) {
                    XposedPluginManager.shareTextToTimelineUi(XposedShareActivity.this, shareText);
                }
                XposedShareManager.recordShareTime(pkgName);

                Map<String, String> params = new HashMap<>();
                params.put("share_path_and_pkg_name", "wx_timeline:" + pkgName);
                StatsReporter.report("xp_share_plugin", params);
                finish();
            }
        });

        // The dual-app targets call the variants without the Ui suffix: shareImageToWeixinSession
        // and shareTextToSession here.
        findViewById(R.id.layout_share_to_dual_app_session).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String shareText = XposedPluginManager.getShareText(pkgName);
                if (!TextUtils.isEmpty(imagePath)) {
                    XposedPluginManager.shareImageToWeixinSession(XposedShareActivity.this, imagePath);
                } else if (!TextUtils.isEmpty(shareText)) {
                    XposedPluginManager.shareTextToSession(XposedShareActivity.this, shareText);
                }
                XposedShareManager.recordShareTime(pkgName);

                Map<String, String> params = new HashMap<>();
                params.put("share_path_and_pkg_name", "dual_wx_session:" + pkgName);
                StatsReporter.report("xp_share_plugin", params);
                finish();
            }
        });

        findViewById(R.id.layout_share_to_dual_app_timeline).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String shareText = XposedPluginManager.getShareText(pkgName);
                if (!TextUtils.isEmpty(imagePath)) {
                    // As with the timeline button above, the image share also carries the share
                    // text.
                    XposedPluginManager.shareImageToTimeline(XposedShareActivity.this, imagePath, shareText);
                } else if (!TextUtils.isEmpty(shareText)) {
                    XposedPluginManager.shareTextToTimeline(XposedShareActivity.this, shareText);
                }
                XposedShareManager.recordShareTime(pkgName);

                Map<String, String> params = new HashMap<>();
                params.put("share_path_and_pkg_name", "dual_wx_timeline:" + pkgName);
                StatsReporter.report("xp_share_plugin", params);
                finish();
            }
        });
    }
}
