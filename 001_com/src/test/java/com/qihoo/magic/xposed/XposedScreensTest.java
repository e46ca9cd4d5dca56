package com.qihoo.magic.xposed;

import static com.qihoo.magic.xposed.XposedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qihoo.magic.BrowserActivity;
import com.qihoo.magic.DockerTestSupport;
import com.qihoo.magic.MainActivity;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class XposedScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
    }

    private static String count(ExpandableListView list, int group) {
        View v = list.getExpandableListAdapter().getGroupView(group, true, null, list);
        return ((TextView) v.findViewById(R.id.tv_group_count)).getText().toString();
    }

    @Test
    public void listGroupsPluginsOpensTheirPagesAndRefreshesOnInstall() throws Exception {
        installIntoDocker(buildApk(tmp.newFile("in.apk"), "com.b.in", 1, false));
        File out = buildApk(tmp.newFile("out.apk"), "com.b.out", 1, false);
        writeDefault(plugin("com.b.in", true, ""), plugin("com.b.out", true, ""));

        XPosedListActivity act = start(XPosedListActivity.class, new Intent());
        ExpandableListView list = (ExpandableListView) act.findViewById(R.id.xposed_plugin_list);
        assertEquals("1", count(list, 0));
        assertEquals("1", count(list, 1));

        // flat positions: group 0, its child, group 1, its child
        list.performItemClick(new View(act), 3, 0);
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://plugins.example/detail/com.b.out.html", page.getDataString());
        assertEquals("App com.b.out", page.getStringExtra("title_name"));
        assertEquals(1, page.getIntExtra("xposed_plugin_status", 0));
        list.performItemClick(new View(act), 1, 0);
        assertFalse(shadowOf(act).getNextStartedActivity().hasExtra("xposed_plugin_status"));

        act.findViewById(R.id.xposed_statement).performClick();
        Intent statement = shadowOf(act).getNextStartedActivity();
        assertEquals(XposedStatementActivity.class.getName(), statement.getComponent().getClassName());
        assertFalse(statement.getBooleanExtra("is_interactive", true));

        // the plugin's installed broadcast moves it over and removes its downloaded apk
        File downloaded = new File(XposedPluginManager.getPluginApkPath("com.b.out"));
        downloaded.getParentFile().mkdirs();
        write(downloaded, "apk");
        installIntoDocker(out);
        assertEquals("2", count(list, 0));
        assertEquals("0", count(list, 1));
        assertFalse(downloaded.exists());
    }

    @Test
    public void guideModeHidesBackTurnsOffTheGuideAndBackOpensMain() {
        XPosedListActivity act = start(XPosedListActivity.class, new Intent().putExtra("from_guide_page", true));
        assertEquals(View.GONE, act.findViewById(R.id.set_back).getVisibility());
        assertFalse(Pref.getDefaultSharedPreferences().getBoolean("recommend_install_enabled", true));
        assertFalse(XposedStatementActivity.showIfNeeded(act));
        act.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentEnablesConfirmWhichStoresItAndOpensTheList() {
        XposedStatementActivity act = start(XposedStatementActivity.class,
                new Intent().putExtra("is_interactive", true).putExtra("from_guide_page", true));
        CheckBox box = (CheckBox) act.findViewById(R.id.xposed_state_checkbox);
        Button confirm = (Button) act.findViewById(R.id.xposed_state_confirm_btn);
        assertEquals(View.GONE, act.findViewById(R.id.set_back).getVisibility());
        assertFalse(confirm.isEnabled());
        box.setChecked(true);
        assertTrue(confirm.isEnabled());
        box.setChecked(false);
        assertFalse(confirm.isEnabled());
        box.setChecked(true);
        confirm.performClick();
        assertFalse(Pref.getSharedPreferences(null).getBoolean("p_k_s_x_s", true));
        Intent list = shadowOf(act).getNextStartedActivity();
        assertEquals(XPosedListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("from_guide_page", false));
        assertTrue(act.isFinishing());

        // read only
        XposedStatementActivity read = start(XposedStatementActivity.class, new Intent());
        assertEquals(View.GONE, read.findViewById(R.id.xposed_state_checkbox).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.xposed_state_confirm_btn).getVisibility());
    }

    @Test
    public void installedPromptLaunchesTheTargetInTheDocker() throws Exception {
        DockerTestSupport.installOnDevice("com.c.target", null);
        DockerTestSupport.installIntoDocker("com.c.target");
        writeDefault(plugin("com.c.plug", true, "", "com.c.target"));
        XposedNotificationActivity act = start(XposedNotificationActivity.class,
                new Intent().putExtra("pkg_name", "com.c.plug"));
        assertEquals("App com.c.plug is installed",
                ((TextView) act.findViewById(R.id.plugin_title)).getText().toString());

        act.findViewById(R.id.btn_launch).performClick();
        ShadowLooper.idleMainLooper();
        Intent launched = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.c.target", launched.getComponent().getPackageName());
        assertTrue(act.isFinishing());
        // the cold start's notice goes once the app's first activity is made
        assertTrue(ShadowToast.getTextOfLatestToast().contains("com.c.target"));
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void installedPromptWithoutTargetPromptsAndClosesItselfAfter8s() throws Exception {
        writeDefault(plugin("com.c.lonely", true, "", "com.c.none"));
        Intent intent = new Intent().putExtra("pkg_name", "com.c.lonely");
        XposedNotificationActivity idle = start(XposedNotificationActivity.class, intent);
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS);
        assertFalse(idle.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(idle.isFinishing());

        XposedNotificationActivity act = start(XposedNotificationActivity.class, intent);
        act.findViewById(R.id.btn_launch).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString()
                .contains("name of com.c.none"));
        // the launch cancelled the auto close; the dialog's close ends the prompt
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(act.isFinishing());
        dialog.findViewById(R.id.common_btn_left).performClick();
        assertTrue(act.isFinishing());
    }
}
