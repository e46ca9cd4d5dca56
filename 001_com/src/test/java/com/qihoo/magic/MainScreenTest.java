/*
 * Robolectric tests that start MainActivity with packages placed on the device and in the docker,
 * then check the paged item grid held by MainPagerFragment. Helpers find a page's AppGridFragment
 * by its page number, find an item's adapter position by its type and package, and then click it,
 * read its label or long-press it to open its menu. Every helper that works on items reads grid 0,
 * so these actions reach only first-page items. startMain must run before any helper that uses the
 * controller. The main looper is idled after each action because fragments, dialogs and timers
 * post their work to it.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.morgoo.droidplugin.pm.j;
import com.qihoo.magic.toolbox.ToolBoxItem;
import com.qihoo.magic.view.state.AppState;
import com.qihoo.magic.xposed.R;
import com.qihoo.magic.xposed.XPosedListActivity;
import com.qihoo.magic.xposed.XposedListItem;
import com.qihoo.magic.xposed.XposedStatementActivity;
import com.qihoo.magic.xposed.XposedTestSupport;
import com.qihoo.magic.xposed.XposedUtils;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import magic.ListItem;
import magic.MessageDialog;
import magic.ShortcutCreator;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The shared application whose shadow records started activities, broadcasts and popup windows
     * for every assertion below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by startMain; helpers that use it fail with a null pointer if a test calls
     * them first.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Installs the package on the device and then into the docker, so that it appears as an app
     * item in the grid; the second argument of installOnDevice is left null here.
     */
    private static void addApp(String pkg) throws Exception {
        DockerTestSupport.installOnDevice(pkg, null);
        DockerTestSupport.installIntoDocker(pkg);
    }

    /**
     * setup() runs the activity through create, start and resume, and idle() then runs the posted
     * work so the pager's pages exist. The loop empties the started-activity queue, so a later
     * getNextStartedActivity returns only intents that the test itself caused.
     */
    private MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The first-run guide is started from onCreate; it is not what these tests look at.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the container holds any fragment other than MainPagerFragment.
     */
    private MainPagerFragment pager() {
        return (MainPagerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_pager_container);
    }

    /**
     * Returns null when the ViewPager has not created that page yet; grid() then fails, so a
     * caller must move the pager near a page before reading it.
     */
    private AppGridFragment page(int number) {
        for (Fragment f : pager().getChildFragmentManager().getFragments()) {
            if (f instanceof AppGridFragment && ((AppGridFragment) f).getPageNumber() == number) {
                return (AppGridFragment) f;
            }
        }
        return null;
    }

    private GridView grid(int page) {
        return (GridView) page(page).getView().findViewById(R.id.gridview);
    }

    /**
     * Only grid 0 is scanned. A null pkg matches the first item of the given type; a non-null pkg
     * casts the item to magic.AppItem, so it is only valid for app items. For example,
     * positionOf(XposedListItem.class, null) gives 0, because the Xposed entry is always item 0.
     * Throws AssertionError when nothing matches.
     */
    private int positionOf(Class<?> type, String pkg) {
        GridView grid = grid(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (type.isInstance(item) && (pkg == null
                    || pkg.equals(((magic.AppItem) item).packageInfo.packageName))) {
                return i;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + pkg);
    }

    private void tap(Class<?> type, String pkg) {
        int pos = positionOf(type, pkg);
        GridView grid = grid(0);
        // The adapter position is used as the child index, which holds only while the first page
        // is unscrolled and every one of its cells is laid out.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        idle();
    }

    private String label(Class<?> type, String pkg) {
        return ((TextView) grid(0).getChildAt(positionOf(type, pkg)).findViewById(R.id.text)).getText().toString();
    }

    /**
     * Calls the long-click listener directly and requires it to report the click as consumed; the
     * menu is then the most recent popup window the shadow recorded.
     */
    private View openMenu(String pkg) {
        int pos = positionOf(magic.AppItem.class, pkg);
        GridView grid = grid(0);
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos), pos, pos));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, which is about 5 s in all. The looper is idled
     * each round so that results posted from background work get delivered. The final assert fails
     * the test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    /**
     * Keeps scanning after a match so that the latest broadcast with the action wins; returns null
     * when there is none.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * With 30 apps plus the Xposed entry and the toolbox there are 32 items. The first page takes
     * 6 and each later page 9, so 6 + 9 + 9 = 24 and the last page holds 32 − 24 = 8.
     */
    @Test
    public void firstPageHoldsSixItemsAndTheNextNine() throws Exception {
        for (int i = 0; i < 30; i++) {
            addApp("com.example.app" + i);
        }
        startMain();

        List<ListItem> items = pager().getItemSource().getItems();
        // The Xposed entry, 30 apps and the toolbox: 6 + 9 + 9 + 8 items.
        assertEquals(32, items.size());
        assertTrue(items.get(0) instanceof XposedListItem);
        assertTrue(items.get(31) instanceof ToolBoxItem);
        GridView first = grid(0);
        // Page 1 exists without being selected because the ViewPager also builds the page next to
        // the current one.
        GridView second = grid(1);
        assertEquals(6, first.getAdapter().getCount());
        assertEquals(9, second.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(items.get(i), first.getAdapter().getItem(i));
        }
        for (int i = 0; i < 9; i++) {
            assertEquals(items.get(6 + i), second.getAdapter().getItem(i));
        }

        // a jump to the last page creates it before the page left of it
        ((android.support.v4.view.ViewPager) controller.get().findViewById(R.id.main_pager)).setCurrentItem(3, false);
        idle();
        // Only pages 2 and 3 are built after the jump, so page(2) is read after idle() has let the
        // pager create it.
        GridView third = grid(2);
        for (int i = 0; i < 9; i++) {
            assertEquals(items.get(15 + i), third.getAdapter().getItem(i));
        }
        assertEquals(8, grid(3).getAdapter().getCount());
    }

    @Test
    public void bannerTurnsItsPagesOnlyWhileTheFirstPageIsResumed() {
        startMain();
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager)
                controller.get().findViewById(R.id.banner_pager);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(0, banner.getCurrentItem());

        // idleFor runs every delayed message due within 3100 ms, which is enough for exactly one
        // turn from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banner.getCurrentItem());

        controller.pause();
        // After pause, 6100 ms would have covered two more turns; the page staying at 1 shows the
        // timer stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    public void tappingAnAppStartsItInTheDockerUnlessItIsPending() throws Exception {
        ComponentName main = DockerTestSupport.installOnDevice("com.example.game", null);
        DockerTestSupport.installIntoDocker("com.example.game");
        startMain();

        pager().getPendingPackages().put("com.example.game", AppState.INSTALLING);
        tap(magic.AppItem.class, "com.example.game");
        assertNull(shadowOf(app).getNextStartedActivity());

        pager().getPendingPackages().remove("com.example.game");
        tap(magic.AppItem.class, "com.example.game");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, MSDocker.pluginManager().getRunningAppProcesses("com.example.game", 0).size());
    }

    @Test
    public void anAppWhoseUpgradeEndsWhileShownBecomesTappable() throws Exception {
        ComponentName main = DockerTestSupport.installOnDevice("com.example.game", null);
        DockerTestSupport.installIntoDocker("com.example.game");
        final CountDownLatch release = new CountDownLatch(1);
        DockerTestSupport.RecordingCallback upgrade = new DockerTestSupport.RecordingCallback() {
            @Override
            public void onStarted(String packageName) {
                try {
                    release.await(10, TimeUnit.SECONDS); // the engine holds the upgrade open
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        MSDocker.pluginManager().installPackageFromSys(app.getPackageManager().getPackageInfo("com.example.game", 0), j.INSTALL_REPLACE_EXISTING, upgrade);
        startMain();
        assertEquals(app.getString(R.string.app_installing), label(magic.AppItem.class, "com.example.game"));

        release.countDown();
        // upgrade.await() waits until the engine reports the end of the upgrade; pause and resume
        // then make the screen read the package state again before the tap.
        upgrade.await();
        controller.pause().resume();
        tap(magic.AppItem.class, "com.example.game");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void xposedEntryShowsTheUpdateTitleWhileAnInstalledPluginDiffersFromTheConfig() throws Exception {
        String plugin = "com.example.plugin";
        XposedTestSupport.installIntoDocker(XposedTestSupport.buildApk(new File(app.getCacheDir(), "plugin.apk"), plugin, 1, true));
        XposedTestSupport.writeDefault(XposedTestSupport.plugin(plugin, true, "0123456789abcdef", "com.tencent.mm"));
        startMain();
        assertEquals(app.getString(R.string.xposed_upgrade_new), label(XposedListItem.class, null));

        // The digest is taken from the APK file the docker holds for the plugin, which is the same
        // file the entry compares against.
        String md5 = XposedUtils.getFileMd5(MSDocker.pluginManager().getPackageInfo(plugin, 0, 0).applicationInfo.publicSourceDir);
        XposedTestSupport.writeDefault(XposedTestSupport.plugin(plugin, true, md5, "com.tencent.mm"));
        // Triggers a reload; idle() lets the rebuilt grid apply before the label is read.
        pager().refresh(null, false);
        idle();
        assertEquals(app.getString(R.string.xposed_plugin), label(XposedListItem.class, null));
    }

    @Test
    public void xposedEntryOpensTheStatementUntilConsentThenTheList() {
        startMain();

        tap(XposedListItem.class, null);
        Intent statement = shadowOf(app).getNextStartedActivity();
        assertEquals(XposedStatementActivity.class.getName(), statement.getComponent().getClassName());
        assertTrue(statement.getBooleanExtra("is_interactive", false));

        Pref.getSharedPreferences(null).edit().putBoolean("p_k_s_x_s", false).apply();
        tap(XposedListItem.class, null);
        assertEquals(XPosedListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmedDeleteUninstallsRemovesTheShortcutAndRefreshes() throws Exception {
        addApp("com.example.notes");
        startMain();

        openMenu("com.example.notes").findViewById(R.id.delete).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.common_btn_middle).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastBroadcast(ShortcutCreator.ACTION_UNINSTALL_SHORTCUT) != null;
            }
        });
        assertEquals(-1, MSDocker.pluginManager().getInstallType("com.example.notes", 0));
        Intent target = lastBroadcast(ShortcutCreator.ACTION_UNINSTALL_SHORTCUT)
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.example.notes", target.getStringExtra(JumpBridge.EXTRA_WHO));
        // Only the Xposed entry is left, on the rebuilt first page.
        assertEquals(1, pager().getItemSource().getCount());
        assertEquals(1, grid(0).getAdapter().getCount());
    }

    @Test
    public void googleAppHasNoShortcutEntriesAndKeepsItsShortcutOnDelete() throws Exception {
        addApp("com.google.android.gms");
        startMain();

        View menu = openMenu("com.google.android.gms");
        assertEquals(View.GONE, menu.findViewById(R.id.shortcut_relevant_area).getVisibility());
        menu.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_middle).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager().getItemSource().getCount() == 1;
            }
        });
        assertNull(lastBroadcast(ShortcutCreator.ACTION_UNINSTALL_SHORTCUT));
    }

    @Test
    public void forceStopIsOfferedOnlyWhileTheAppRuns() throws Exception {
        addApp("com.example.game");
        startMain();

        View menu = openMenu("com.example.game");
        assertEquals(View.GONE, menu.findViewById(R.id.force_stop).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.repair_shortcut).getVisibility());

        tap(magic.AppItem.class, "com.example.game");
        menu = openMenu("com.example.game");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.force_stop).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.force_stop_divider).getVisibility());
        menu.findViewById(R.id.force_stop).performClick();
        assertTrue(MSDocker.pluginManager().getRunningAppProcesses("com.example.game", 0).isEmpty());
    }

    @Test
    public void repairShortcutIsOfferedForWeChatAndQqWhileTheHelperIsMissing() throws Exception {
        addApp("com.tencent.mm");
        addApp("com.tencent.mobileqq");
        DockerTestSupport.installOnDevice("com.qihoo.magic.xposed.shortcut4qq", null);
        startMain();

        View menu = openMenu("com.tencent.mm");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.repair_shortcut).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.repair_shortcut_divider).getVisibility());
        menu = openMenu("com.tencent.mobileqq");
        assertEquals(View.GONE, menu.findViewById(R.id.repair_shortcut).getVisibility());
    }

    @Test
    public void createShortcutAndDisguiseEntriesOfTheMenu() throws Exception {
        addApp("com.example.notes");
        startMain();

        openMenu("com.example.notes").findViewById(R.id.create_shortcut).performClick();
        Intent created = lastBroadcast(ShortcutCreator.ACTION_INSTALL_SHORTCUT);
        assertEquals("com.example.notes", ((Intent) created.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                .getStringExtra(JumpBridge.EXTRA_WHO));

        openMenu("com.example.notes").findViewById(R.id.go_disguise).performClick();
        Intent disguise = shadowOf(app).getNextStartedActivity();
        assertEquals(com.qihoo.magic.ui.DisguiseIconActivity.class.getName(),
                disguise.getComponent().getClassName());
        assertEquals(java.util.Arrays.asList("com.qihoo.magic.xposed", "com.example.notes"),
                disguise.getStringArrayListExtra("addedDataList"));
    }

    @Test
    public void tipShowsOverTheOnlyItemUntilDismissed() {
        startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        TextView text = (TextView) tip.getContentView().findViewById(R.id.hint_txt);
        assertEquals(app.getString(R.string.xposed_plugin_hot), text.getText().toString());

        tip.getContentView().performClick();
        assertFalse(tip.isShowing());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(tip == shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void noTipWhenTheGridHoldsMoreThanOneItem() throws Exception {
        addApp("com.example.notes");
        startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void toolboxTapOpensTheToolboxClearsItsNewFlagAndOpensATool() throws Exception {
        addApp("com.example.notes");
        startMain();
        ToolBoxItem box = (ToolBoxItem) grid(0).getAdapter().getItem(positionOf(ToolBoxItem.class, null));
        assertTrue(box.hasNewFlag());

        tap(ToolBoxItem.class, null);
        View toolbox = controller.get().findViewById(R.id.toolbox);
        assertEquals(View.VISIBLE, toolbox.getVisibility());
        assertFalse(box.hasNewFlag());
        assertFalse(Pref.getSharedPreferences(null).getBoolean("toolbox_new_tools", true));

        GridView tools = (GridView) toolbox.findViewById(R.id.toolbox_grid);
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        assertEquals(ShortcutAssistantActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, toolbox.getVisibility());
    }

    @Test
    public void settingsButtonOpensSettings() {
        startMain().findViewById(R.id.main_settings).performClick();

        assertEquals(SetActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
