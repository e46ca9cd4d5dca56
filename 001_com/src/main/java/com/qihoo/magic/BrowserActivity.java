/*
 * Loads the URL from the launching intent's data into a JavaScript-enabled WebView under a title
 * bar. The title text comes from the intent, or else from the page once it finishes loading.
 * Intent extras decide whether the share button and the download or upgrade bar appear; clicks go
 * to XposedShareActivity and XposedPluginManager.downloadPlugin. Both the title bar's back button
 * and the back key go through onBackPressed.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qihoo.magic.xposed.XposedPluginManager;
import com.qihoo.magic.xposed.XposedPluginManager2;
import com.qihoo.magic.xposed.XposedShareActivity;

/**
 * Shows a web page (the intent's data) under the title "title_name". A plugin's page
 * ("pkg_name") gets a download button for status 1 (not installed) or an upgrade button for
 * status 2 ("xposed_plugin_status"), and a share button when "share" is set. With
 * "handle_back_button" the back key first goes back in the page history.
 */
public class BrowserActivity extends Activity {
    private static final String TAG = "BrowserActivity";

    private WebView webView;
    private boolean handleBackButton;
    private String pkgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Intent intent = getIntent();
        handleBackButton = intent.getBooleanExtra("handle_back_button", false);
        pkgName = intent.getStringExtra("pkg_name");

        final TextView title = (TextView) findViewById(R.id.browser_title);
        // hasTitle is fixed at creation and captured by the page client, so a title passed in is
        // never replaced by the page's own.
        final boolean hasTitle = !TextUtils.isEmpty(intent.getStringExtra("title_name"));
        if (hasTitle) {
            title.setText(intent.getStringExtra("title_name"));
        }
        findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the click through onBackPressed gives the button the back key's
                // behaviour, including stepping back through page history.
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // a page opened without a title names itself
                if (!hasTitle && !TextUtils.isEmpty(view.getTitle())) {
                    title.setText(view.getTitle());
                }
            }
        });
        Uri uri = intent.getData();
        // Without data nothing is loaded and the page stays blank, but the buttons are still set
        // up below.
        if (uri != null) {
            if (AppConfig.DEBUG) Log.d(TAG, "load " + uri);
            webView.loadUrl(uri.toString());
        }

        initShareButton(intent.getBooleanExtra("share", false));
        initDownloadButton(intent.getIntExtra("xposed_plugin_status", 0));
    }

    private void initShareButton(boolean share) {
        View shareButton = findViewById(R.id.browser_share);
        // The share button needs both the flag and a package name; either one missing hides it.
        if (!share || TextUtils.isEmpty(pkgName)) {
            shareButton.setVisibility(View.GONE);
            return;
        }
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BrowserActivity.this, XposedShareActivity.class)
                        .putExtra("pkg_name", pkgName));
            }
        });
    }

    private void initDownloadButton(int status) {
        final View bar = findViewById(R.id.browser_download_bar);
        final TextView button = (TextView) findViewById(R.id.browser_download_btn);
        // Any status other than 1 or 2, including the default 0 when the extra is absent, skips
        // the lookup and hides the bar. A package that getPluginInfo returns null for hides it
        // too.
        final XposedPluginManager2.PluginInfo info = (status == 1 || status == 2)
                ? XposedPluginManager2.getInstance().getPluginInfo(pkgName) : null;
        if (info == null) {
            bar.setVisibility(View.GONE);
            return;
        }
        final boolean isDownload = status == 1;
        bar.setVisibility(View.VISIBLE);
        button.setText(isDownload ? R.string.xposed_download : R.string.xposed_upgrade);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the bar are passed to downloadPlugin together with whether this
                // is a first download or an upgrade.
                XposedPluginManager.downloadPlugin(BrowserActivity.this, info, button, bar, isDownload);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without handle_back_button, or with no page history left, back closes the activity as
        // usual.
        if (handleBackButton && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so it is released together with the
        // activity.
        webView.destroy();
        super.onDestroy();
    }
}
