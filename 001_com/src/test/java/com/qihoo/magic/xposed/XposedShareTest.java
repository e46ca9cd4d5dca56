/*
 * Robolectric tests of the plugin share flow: the share screen that sends a plugin's share image
 * or text to the WX chat or timeline or to the docker's dual copy of WX, the tip dialog and
 * overlay that offer the share, the timing rules that decide when a plugin is offered, and the
 * prompts shown in the plugin process by A/B bucket. The helpers build the device state first: WX
 * with its two share activities, a device id that picks the bucket, and plugins installed into the
 * docker with a config that enables them. The tests then drive activities, broadcasts and
 * lifecycle hooks. They check started intents, window manager overlays, toasts, the
 * "sp_xp_plugins_share" prefs and lines logged under the StatsReporter tag. Share and dismissal
 * counts live in XposedShareManager, so the steps inside a test depend on the counts left by
 * earlier steps.
 */
package com.qihoo.magic.xposed;

import static com.qihoo.magic.xposed.XposedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lbextern.hook.handle.PluginInstrumentation;
import com.morgoo.droidplugin.PluginApplication;
import com.morgoo.droidplugin.pm.j;
import com.qihoo.magic.DockerTestSupport;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ui.common.layout.CommonBottomBar2;
import com.tencent.mm.ui.LauncherUI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class XposedShareTest {

    private static final String WX = "com.tencent.mm";
    /**
     * JUMP ships a share image asset and so shares an image; the wallet helper used later has none
     * and shares text.
     */
    private static final String JUMP = "com.emily.mmjumphelper";
    private static final String WEIX = "com.fkzhang.wechatxposed";
    /**
     * One hour in milliseconds, used to set last_share_time 47 or 48 hours back, on either side of
     * the two-day gap.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Holds the plugin APKs built by pluginsInDocker and is emptied after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startMainProcess() {
        ShadowLooper.idleMainLooper(); // initComponents: MainProcessInit registers the receivers
    }

    /**
     * The share state: "<pkg>_share_time" per plugin and "last_share_time" for the latest prompt,
     * which the tests read and also write to move time.
     */
    private static SharedPreferences sharePrefs() {
        return Pref.getSharedPreferences("sp_xp_plugins_share");
    }

    /**
     * Matches whole log messages only, so the map formatting "{key=value}", the path prefix and
     * the AbTest prefix must match character for character.
     */
    private static boolean reported(String line) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsReporter")) {
            if (item.msg.equals(line)) {
                return true;
            }
        }
        return false;
    }

    /** A new device id; the stored A/B bucket is dropped so the next read takes it from the id. */
    private static void newDeviceId(String id) {
        // The stored bucket must be removed, because the share broadcast test shows that a stored
        // bucket survives an id change; without the removal the bucket from an earlier test would
        // stick.
        Pref.getDefaultSharedPreferences().edit().remove("key_ab_test_xposed_plugin_share").commit();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Pops the next recorded activity start. It returns null once the queue is empty, which the
     * tests use to prove that nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The views added through the window manager, which is where the share prompt's tip and target
     * overlays appear.
     */
    private static List<View> overlays() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Fails if an earlier overlay was left in place, since exactly one overlay is required.
     */
    private static View onlyOverlay() {
        assertEquals(1, overlays().size());
        return overlays().get(0);
    }

    /** WeChat on the device, with its chat and timeline share screens. */
    private static void installWeChat() throws Exception {
        DockerTestSupport.installOnDevice(WX, null);
        for (String name : Arrays.asList("ShareImgUI", "ShareToTimeLineUI")) {
            ComponentName cn = new ComponentName(WX, WX + ".ui.tools." + name);
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    /** The plugins as enabled Xposed modules for WeChat in the docker. */
    private void pluginsInDocker(String... pkgs) throws Exception {
        // Order matters: prepare first, then each APK is built as a module and installed, then the
        // config is written for all of them, and only then are they enabled.
        XposedUtils.prepare(app());
        List<org.json.JSONObject> entries = new ArrayList<org.json.JSONObject>();
        for (String pkg : pkgs) {
            DockerTestSupport.RecordingCallback callback = new DockerTestSupport.RecordingCallback();
            MSDocker.pluginManager().installPackage(buildApk(tmp.newFile(pkg + ".apk"), pkg, 1, true).getPath(),
                    j.INSTALL_REPLACE_EXISTING, callback, 0);
            // The install is asynchronous; await blocks until the callback has recorded its
            // events, and setup fails unless the install finished successfully.
            assertTrue(callback.await().events.contains("finished true"));
            entries.add(plugin(pkg, true, "", WX));
        }
        // The config lists every plugin as enabled for WX with an empty md5; enabling comes after
        // it so each package is already known from the config.
        writeDefault(entries.toArray(new org.json.JSONObject[0]));
        for (String pkg : pkgs) {
            XposedManager.getInstance().setPluginEnabled(pkg, true);
        }
    }

    private static LauncherUI loggedInLauncher() {
        LauncherUI launcher = new LauncherUI(app(), WX);
        // Sets isLogin in the default prefs of the launcher's context, the state these tests treat
        // as a logged-in account.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("isLogin", true).commit();
        return launcher;
    }

    private static XposedShareActivity shareScreen(String pkg) {
        Intent intent = new Intent(app(), XposedShareActivity.class).putExtra("pkg_name", pkg);
        // Only create() runs, so onCreate lays out the share targets for the plugin named by
        // pkg_name, but the activity is never started or resumed.
        return Robolectric.buildActivity(XposedShareActivity.class, intent).create().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Every share target has to finish the screen, including the case where WX is missing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareScreenTargetsSendTheImageOrNothingAndAlwaysRecordTheShare() throws Exception {
        // no WeChat on the device: a toast, and the share still counts
        click(shareScreen(JUMP), R.id.layout_share_to_session);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(sharePrefs().getLong(JUMP + "_share_time", 0) > 0);
        // Clearing the prefs makes the later share_time checks prove that each click records the
        // time again.
        sharePrefs().edit().clear().commit();

        installWeChat();
        // The plugin's share image is expected at this file Uri under the external docker folder;
        // the sent intent's EXTRA_STREAM must equal it, and the file's size must equal the
        // asset's.
        Uri image = Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(), "docker"), "share_jump.png"));
        click(shareScreen(JUMP), R.id.layout_share_to_session);
        java.io.InputStream asset = app().getAssets().open("share/share_jump.png");
        assertEquals(asset.available(), new File(image.getPath()).length()); // the asset, copied
        asset.close();
        Intent sent = nextStarted();
        // The chat target opens the ShareImgUI activity of WX directly.
        assertEquals(WX + ".ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sharePrefs().getLong(JUMP + "_share_time", 0) > 0);
        // The reported value joins the share path with the plugin package by a colon: wx_session,
        // wx_timeline or dual_wx_timeline.
        assertTrue(reported("xp_share_plugin {share_path_and_pkg_name=wx_session:" + JUMP + "}"));

        click(shareScreen(JUMP), R.id.layout_share_to_timeline);
        assertEquals(WX + ".ui.tools.ShareToTimeLineUI", nextStarted().getComponent().getClassName());
        assertTrue(reported("xp_share_plugin {share_path_and_pkg_name=wx_timeline:" + JUMP + "}"));

        // the dual-app targets go to the share entry of the docker's WeChat
        DockerTestSupport.installIntoDocker(WX);
        click(shareScreen(JUMP), R.id.layout_share_to_dual_app_session);
        sent = nextStarted();
        // The target is a component in this app's own package, named magic.share_ followed by the
        // WX package; share_target carries "session" or "timeline" depending on the button.
        assertEquals(new ComponentName(app(), "magic.share_com.tencent.mm"), sent.getComponent());
        assertEquals("session", sent.getStringExtra("share_target"));
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        click(shareScreen(JUMP), R.id.layout_share_to_dual_app_timeline);
        assertEquals("timeline", nextStarted().getStringExtra("share_target"));
        assertTrue(reported("xp_share_plugin {share_path_and_pkg_name=dual_wx_timeline:" + JUMP + "}"));

        // a plugin without a share image sends its text
        click(shareScreen("com.tony.mmwallethelper"), R.id.layout_share_to_session);
        sent = nextStarted();
        assertEquals("text/*", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Wallet helper"));
        assertTrue(sharePrefs().getLong("com.tony.mmwallethelper_share_time", 0) > 0);
    }

    private static XposedShareTipDlgActivity tipDialog(String pkg) {
        Intent intent = new Intent(app(), XposedShareTipDlgActivity.class).putExtra("pkg_name", pkg);
        // Only create() runs; for a plugin in the docker this shows the dialog, and otherwise the
        // activity finishes at once.
        return Robolectric.buildActivity(XposedShareTipDlgActivity.class, intent).create().get();
    }

    @Test
    public void tipDialogAcceptOpensTheShareScreenAndRefuseCountsADismissal() throws Exception {
        assertTrue(tipDialog("com.a.absent").isFinishing()); // not in the docker
        newDeviceId("9774d56d682e0002"); // 0x0002 is even: bucket A
        pluginsInDocker(WEIX);

        XposedShareTipDlgActivity activity = tipDialog(WEIX);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(WEIX, ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        // common_btn_middle accepts: it starts the share screen for the same plugin, raises the
        // share count from 0 to 1, finishes, and reports under the bucket prefix AbTest.A.
        dialog.findViewById(R.id.common_btn_middle).performClick();
        Intent next = nextStarted();
        assertEquals(XposedShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WEIX, next.getStringExtra("pkg_name"));
        assertEquals(1, XposedShareManager.getShareCount());
        assertTrue(activity.isFinishing());
        assertTrue(reported("xp_click_share_btn_in_dialog {pkg_name=AbTest.A:" + WEIX + "}"));

        activity = tipDialog(WEIX);
        dialog = ShadowDialog.getLatestDialog();
        // common_btn_left refuses: the dismissal count goes to 1, the share count stays at 1 from
        // the accept above, the dialog closes and no activity is started.
        dialog.findViewById(R.id.common_btn_left).performClick();
        assertEquals(1, XposedShareManager.getDissCount());
        assertEquals(1, XposedShareManager.getShareCount());
        assertTrue(!dialog.isShowing() && activity.isFinishing());
        assertNull(nextStarted());
    }

    private static void broadcastShare(String pkg, int shareUi) {
        // The action string must match the receiver as it is spelled. setPackage keeps the
        // broadcast inside this app, and idling the main looper delivers it, so its effects can be
        // checked as soon as the helper returns.
        app().sendBroadcast(new Intent("action_ipc_share_between_dualapp_whith_mainui")
                .putExtra("pkg_name", pkg).putExtra("share_ui", shareUi).setPackage(app().getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareBroadcastOpensTheTipScreenForUi1AndTheOverlayWhoseAcceptOpensTheTargetsFor2() throws Exception {
        newDeviceId("9774d56d682e00af"); // 0x00af = 175 is odd: bucket B
        pluginsInDocker(WEIX);
        // A package that is not in the docker gets no prompt, even with share_ui 2.
        broadcastShare("com.a.unknown", 2);
        assertTrue(overlays().isEmpty());
        // share_ui 1 starts the tip activity and adds no overlay; share_ui 2 adds the tip overlay
        // instead.
        broadcastShare(WEIX, 1);
        Intent tipScreen = nextStarted();
        assertEquals(XposedShareTipDlgActivity.class.getName(), tipScreen.getComponent().getClassName());
        assertEquals(WEIX, tipScreen.getStringExtra("pkg_name"));
        assertTrue(overlays().isEmpty());

        broadcastShare(WEIX, 2);
        View tip = onlyOverlay();
        assertEquals(WEIX, ((TextView) tip.findViewById(R.id.tv_name)).getText().toString());
        ((CommonBottomBar2) tip.findViewById(R.id.common_btn_bar)).getButtonOK().performClick();
        View targets = onlyOverlay();
        assertTrue(targets != tip && targets.findViewById(R.id.layout_share_to_dual_app_timeline) != null);
        assertEquals(1, XposedShareManager.getShareCount());
        assertTrue(reported("xp_click_share_btn_in_dialog {pkg_name=AbTest.B:" + WEIX + "}"));
        // Choosing a target removes the overlay and records the plugin's share time.
        targets.findViewById(R.id.layout_share_to_timeline).performClick();
        assertTrue(overlays().isEmpty());
        assertTrue(sharePrefs().getLong(WEIX + "_share_time", 0) > 0);

        // the bucket is kept when the id changes; refuse and back count as dismissals
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e0002");
        // After the id changes to one that alone would give bucket A, cancel and the back key each
        // close the overlay and count a dismissal, so the count is 2. Both dismissals are still
        // reported under B.
        broadcastShare(WEIX, 2);
        ((CommonBottomBar2) onlyOverlay().findViewById(R.id.common_btn_bar)).getButtonCancel().performClick();
        assertTrue(overlays().isEmpty());
        broadcastShare(WEIX, 2);
        onlyOverlay().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(overlays().isEmpty());
        assertEquals(2, XposedShareManager.getDissCount());
        assertTrue(reported("xp_click_diss_btn_in_dialog {pkg_name=AbTest.B:" + WEIX + "}"));
        assertTrue(!reported("xp_click_diss_btn_in_dialog {pkg_name=AbTest.A:" + WEIX + "}"));
    }

    @Test
    public void findPackageToShareWaitsForTheSecondLoadTwoDaysAndStopsAfterThree() {
        XposedShareManager manager = new XposedShareManager();
        LauncherUI launcher = loggedInLauncher();
        ArrayList<String> loaded = new ArrayList<String>(Arrays.asList("com.a.other", WEIX));
        PackageInfo info = new PackageInfo();
        info.packageName = WEIX;
        List<PackageInfo> infos = Arrays.asList(info);

        // Nothing is offered before any load is recorded, and nothing after one load; WEIX is
        // first offered after its second recorded load. com.a.other never has a load recorded, so
        // it is never chosen.
        assertNull(manager.findPackageToShare(launcher, false, loaded));
        XposedShareManager.recordLoadCount(infos);
        assertNull(manager.findPackageToShare(launcher, false, loaded));
        XposedShareManager.recordLoadCount(infos);
        assertEquals(WEIX, manager.findPackageToShare(launcher, false, loaded));
        // A launcher of another package gets nothing, even with the same loaded list.
        assertNull(manager.findPackageToShare(new LauncherUI(app(), "com.other"), false, loaded));

        long now = System.currentTimeMillis();
        sharePrefs().edit().putLong("last_share_time", now - 47 * HOUR).commit();
        // Elapsed time 47 hours gives null and 48 hours gives WEIX, so at least two days must pass
        // since the last prompt.
        assertNull(manager.findPackageToShare(launcher, false, loaded));
        sharePrefs().edit().putLong("last_share_time", now - 48 * HOUR).commit();
        assertEquals(WEIX, manager.findPackageToShare(launcher, false, loaded));

        XposedShareManager.setShareCount(3);
        // A share count of 3 or a dismissal count of 3 stops the prompt, while 2 of each still
        // allows it.
        assertNull(manager.findPackageToShare(launcher, false, loaded));
        XposedShareManager.setShareCount(2);
        XposedShareManager.setDissCount(3);
        assertNull(manager.findPackageToShare(launcher, false, loaded));
        XposedShareManager.setDissCount(2);
        assertEquals(WEIX, manager.findPackageToShare(launcher, false, loaded));
        XposedShareManager.recordShareTime(WEIX);
        // Once recordShareTime has run for the plugin, it is no longer offered.
        assertNull(manager.findPackageToShare(launcher, false, loaded));
    }

    @Test
    public void pluginProcessPromptsByBucketAfterTheSecondLoadAndTipsOncePerPlugin() throws Exception {
        newDeviceId("9774d56d682e0002"); // bucket A: the prompt comes on resume
        pluginsInDocker(WEIX, JUMP);
        XposedPluginManager2 manager = XposedPluginManager2.getInstance();
        final ApplicationInfo wechat = new ApplicationInfo();
        wechat.packageName = WX;
        wechat.processName = WX;
        // The wrapper reports the WX package and process, so loadPlugins loads the plugins enabled
        // for WX, in the order WEIX then JUMP.
        manager.loadPlugins(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return WX;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return wechat;
            }
        });
        assertEquals(Arrays.asList(WEIX, JUMP), manager.getLoadedPluginPackages());
        LauncherUI launcher = loggedInLauncher();

        // first load: the tips for both plugins, no prompt yet
        manager.invokeAppOnCreate(app());
        manager.handleActivity(launcher);
        manager.onActivityResumed(launcher);
        // Idling three seconds runs any delayed prompt. The toast joins both tip strings with a
        // blank line between them, with JUMP's tip first.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(overlays().isEmpty());
        assertEquals(app().getString(R.string.xposed_jump_helper) + "\n\n" + app().getString(R.string.xposed_weix_helper),
                ShadowToast.getTextOfLatestToast());
        // Saved so that the second load can be shown to add no toast.
        int toasts = ShadowToast.shownToastCount();

        // second load: bucket A prompts on resume, through the engine's resume hook, not on start
        // or pause; no tip again
        manager.invokeAppOnCreate(app());
        manager.handleActivity(launcher);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(overlays().isEmpty());
        Pref.getDefaultSharedPreferences().edit().putLong("invitation_report_timestamp", System.currentTimeMillis()).commit();
        PluginInstrumentation.StubInjector hooks = PluginInstrumentation.getStubInjector();
        // The engine's hooks are called with the current process name set to the plugin process;
        // finally resets it to null so the name does not carry into later tests.
        PluginApplication.setCurrentProcessName("com.qihoo.magic.xposed:Plugin0");
        try {
            // A pause followed by three seconds of idling adds no overlay; only the resume hook
            // followed by two seconds of idling shows the WEIX tip.
            hooks.onPostActivityOnPause(launcher, 0);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(overlays().isEmpty());
            hooks.onPostActivityOnResume(launcher, 0);
        } finally {
            PluginApplication.setCurrentProcessName(null);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(WEIX, ((TextView) onlyOverlay().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Back dismisses the bucket A overlay before the bucket B part starts.
        onlyOverlay().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // bucket B prompts on start with the tip screen, two days after the last prompt
        newDeviceId("9774d56d682e00af");
        // last_share_time is moved 48 hours back because the bucket A prompt above has just set
        // it.
        sharePrefs().edit().putLong("last_share_time", System.currentTimeMillis() - 48 * HOUR).commit();
        // In bucket B, resume shows nothing; the start path in handleActivity starts the tip
        // activity instead of adding an overlay.
        manager.onActivityResumed(launcher);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(overlays().isEmpty());
        assertNull(nextStarted());
        manager.handleActivity(launcher);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(overlays().isEmpty());
        Intent tipScreen = nextStarted();
        assertEquals(XposedShareTipDlgActivity.class.getName(), tipScreen.getComponent().getClassName());
        assertEquals(WEIX, tipScreen.getStringExtra("pkg_name"));
    }
}
