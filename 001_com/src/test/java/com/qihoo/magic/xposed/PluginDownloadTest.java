package com.qihoo.magic.xposed;

import static com.qihoo.magic.xposed.XposedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.magic.BrowserActivity;
import com.qihoo.msdocker.MSDocker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;

    @After
    public void tearDown() {
        System.clearProperty("magic.server");
        if (server != null) {
            server.stop();
        }
    }

    private BrowserActivity openPage(String pkg, int status) {
        Intent intent = new Intent(app(), BrowserActivity.class)
                .setData(Uri.parse("http://plugins.example/detail/" + pkg + ".html"))
                .putExtra("title_name", "Page of " + pkg).putExtra("pkg_name", pkg)
                .putExtra("xposed_plugin_status", status).putExtra("share", true);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void downloadInstallsThePluginFromTheServerIntoTheDocker() throws Exception {
        File served = tmp.newFolder("served");
        buildApk(new File(served, "apk/com.d.plug.apk"), "com.d.plug", 1, true);
        server = LocalServer.start(0, served);
        System.setProperty("magic.server", server.getBaseUrl());
        writeDefault(plugin("com.d.plug", true, "", "com.d.target"));

        BrowserActivity act = openPage("com.d.plug", 1);
        assertEquals("Page of com.d.plug", ((TextView) act.findViewById(R.id.browser_title)).getText().toString());
        assertEquals("http://plugins.example/detail/com.d.plug.html",
                shadowOf((WebView) act.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        act.findViewById(R.id.browser_share).performClick();
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(XposedShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("com.d.plug", share.getStringExtra("pkg_name"));

        TextView button = (TextView) act.findViewById(R.id.browser_download_btn);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // downloaded, installed, then the prompt for the missing target app
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, server.getRequestCount("/apk/com.d.plug.apk"));
        assertEquals(2, MSDocker.pluginManager().getInstallType("com.d.plug", 0));
        assertTrue(new File(XposedPluginManager.getPluginApkPath("com.d.plug")).isFile());
        assertTrue(XposedPluginManager2.getInstance().getPluginInfo("com.d.plug").installed);
        assertTrue(XposedPluginManager2.getInstance().isPluginEnabled("com.d.plug"));
        assertEquals(View.GONE, act.findViewById(R.id.browser_download_bar).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString()
                .contains("name of com.d.target"));
    }

    @Test
    public void anOlderDownloadInstallsNothingAndGivesTheButtonBack() throws Exception {
        installIntoDocker(buildApk(tmp.newFile("newer.apk"), "com.d.old", 2, true));
        File served = tmp.newFolder("served");
        buildApk(new File(served, "apk/com.d.old.apk"), "com.d.old", 1, true);
        server = LocalServer.start(0, served);
        System.setProperty("magic.server", server.getBaseUrl());
        writeDefault(plugin("com.d.old", true, "", "com.d.target"));

        TextView button = (TextView) openPage("com.d.old", 2).findViewById(R.id.browser_download_btn);
        button.performClick();
        assertFalse(button.isEnabled());
        for (int i = 0; i < 200 && !button.isEnabled(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, server.getRequestCount("/apk/com.d.old.apk"));
        assertTrue(button.isEnabled());
        assertEquals("Upgrade", button.getText().toString());
        assertEquals(2, MSDocker.pluginManager().getPackageInfo("com.d.old", 0, 0).versionCode);
    }

    @Test
    public void withoutNetworkTheDialogShowsAndNothingIsDownloaded() throws Exception {
        writeDefault(plugin("com.d.off", true, "", "com.d.target"));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BrowserActivity act = openPage("com.d.off", 2);
        TextView button = (TextView) act.findViewById(R.id.browser_download_btn);
        assertEquals("Upgrade", button.getText().toString());
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.xposed_network_error),
                ((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString());
        assertTrue(button.isEnabled());
        assertFalse(new File(XposedPluginManager.getPluginApkPath("com.d.off")).exists());
    }
}
