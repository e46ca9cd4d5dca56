package com.qihoo.magic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;

import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShortcutAssistantActivityTest {

    private static final String QQ_HELPER = "com.qihoo.magic.xposed.shortcut4qq";
    private static final String WECHAT_HELPER = "com.qihoo.magic.xposed.shortcut4wechat";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static PackageInfo packageInfo(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    private static void installInDocker(String pkg) throws InterruptedException {
        MSDocker.pluginManager().installPackageFromSys(packageInfo(pkg), 0, null);
        long deadline = System.currentTimeMillis() + 10000;
        while (MSDocker.pluginManager().getInstallType(pkg, 0) == -1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    private void installOnDevice(String pkg) {
        shadowOf(app.getPackageManager()).installPackage(packageInfo(pkg));
    }

    private static Button repairButton(Activity activity, int rowId) {
        return (Button) activity.findViewById(rowId).findViewById(R.id.repair_btn);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void rowsShowWhetherTheShortcutExists() throws Exception {
        installInDocker("com.tencent.mm");
        ActivityController<ShortcutAssistantActivity> controller =
                Robolectric.buildActivity(ShortcutAssistantActivity.class).setup();
        ShortcutAssistantActivity activity = controller.get();

        Button wechat = repairButton(activity, R.id.wechat_repair);
        assertTrue(wechat.isEnabled());
        assertEquals(activity.getString(R.string.shortcut_assistant_not_exists), wechat.getText().toString());
        // QQ is not in the docker: no repair offered.
        assertFalse(activity.findViewById(R.id.qq_repair).isEnabled());
        assertNull(repairButton(activity, R.id.qq_repair));

        installOnDevice(WECHAT_HELPER);
        controller.pause().resume();
        wechat = repairButton(activity, R.id.wechat_repair);
        assertFalse(wechat.isEnabled());
        assertEquals(activity.getString(R.string.shortcut_assistant_exists), wechat.getText().toString());
    }

    @Test
    public void repairInstallsTheHelperAndItsArrivalCreatesTheShortcut() throws Exception {
        installInDocker("com.tencent.mobileqq");
        ShortcutAssistantActivity activity = Robolectric.buildActivity(ShortcutAssistantActivity.class).setup().get();
        repairButton(activity, R.id.qq_repair).performClick();

        // copied into this app's own files, where no other app can replace it
        File apk = new File(app.getFilesDir(), "shortcut4qq.apk");
        assertArrayEquals(read(app.getAssets().open("shortcuts/shortcut4qq.apk")), read(new FileInputStream(apk)));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.qihoo.magic.xposed.fileprovider", install.getData().getAuthority());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + QQ_HELPER)));
        ShadowLooper.idleMainLooper();
        Intent shortcut = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.tencent.mobileqq", launch.getStringExtra("com.qihoo.magic.shortcut.who"));
    }

    @Test
    public void installedHelperGetsTheDuplicateToast() throws Exception {
        installInDocker("com.tencent.mobileqq");
        installOnDevice(QQ_HELPER);
        ShortcutAssistantActivity activity = Robolectric.buildActivity(ShortcutAssistantActivity.class).setup().get();
        activity.findViewById(R.id.qq_repair).performClick();
        assertEquals(activity.getString(R.string.shortcut_assistant_duplicate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
