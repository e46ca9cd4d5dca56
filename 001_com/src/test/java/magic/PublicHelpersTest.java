/*
 * Robolectric tests of helpers used across the app: URI dispatch by scheme, usage timers, safe
 * intent extras, file size text, the installed package cache, file locks, GMS and user app rules,
 * the exit timer in ActivityTracker, and row recycling in the upgrade list. Tests that touch
 * static singletons reset them through reflection, either before running or in finally, so later
 * tests start clean.
 */
package magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.magic.BrowserActivity;
import com.qihoo.magic.MainActivity;
import com.qihoo.magic.xposed.FileLocker;
import com.qihoo.magic.xposed.XposedManager;
import com.qihoo.magic.xposed.XposedUpgradeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dispatchesByScheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // An https URI opens BrowserActivity with the URI as data and handle_back_button set to
        // true.
        UriDispatcher.dispatch(activity, Uri.parse("https://example.com/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.com/page", browser.getDataString());
        assertTrue(browser.getBooleanExtra("handle_back_button", false));

        // For the activity scheme, the host becomes the package and the path without its leading
        // slash becomes the class.
        UriDispatcher.dispatch(activity, Uri.parse("activity://com.example.app/com.example.app.Screen"));
        assertEquals(new ComponentName("com.example.app", "com.example.app.Screen"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        UriDispatcher.dispatch(activity, Uri.parse("ftp://example.com/file"));
        UriDispatcher.dispatch(activity, null);
        // Null here shows that neither the ftp URI nor the null URI started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sessionSecondsAreRounded() throws Exception {
        UsageTimer.startTimer("s");
        // Both the shadow clock and the real thread move 600 ms, so whichever clock the timer
        // reads has advanced; 600 ms rounds to 1 s rather than truncating to 0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        Thread.sleep(600);
        assertEquals(1, UsageTimer.stopTimer("s"));
        // A second stop of the same name returns -1, since the first stop ended that timer.
        assertEquals(-1, UsageTimer.stopTimer("s"));
    }

    /** A parcelable that cannot be read back. */
    public static class Broken implements Parcelable {
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public int describeContents() {
            return 0;
        }

        public static final Creator<Broken> CREATOR = new Creator<Broken>() {
            public Broken createFromParcel(Parcel in) {
                throw new IllegalStateException("bad parcel");
            }

            public Broken[] newArray(int size) {
                return new Broken[size];
            }
        };
    }

    @Test
    public void safeExtrasFallBackOnBadParcel() {
        Intent sent = new Intent().putExtra("p", new Broken()).putExtra("n", 3);
        Parcel parcel = Parcel.obtain();
        // The round trip through a Parcel leaves the received extras unparcelled until first
        // access, so Broken's CREATOR runs only when the extra is read.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            received.getParcelableExtra("p");
            fail("the parcel should be unreadable");
        } catch (RuntimeException expected) {
        }
        // Where the plain getter throws, the safe getter returns null instead.
        assertNull(IntentExtras.getParcelableExtraSafe(received, "p"));
    }

    @Test
    public void formatsFileSizes() {
        // Each unit is 1024 of the one below, shown with two decimals: 1536 / 1024 = 1.50 KB and
        // 2560 / 1024 = 2.50 KB, while values under 1024 stay in B.
        assertEquals("500.00 B", UiUtils.formatFileSize(500));
        assertEquals("1.50 KB", UiUtils.formatFileSize(1536));
        assertEquals("2.50 KB", UiUtils.formatFileSize(2560));
        assertEquals("5.00 MB", UiUtils.formatFileSize(5L * 1024 * 1024));
    }

    @Test
    public void packageCacheMergesFileWithGivenPackagesGivenWinning() throws Exception {
        // Clears the singleton so getInstance builds a new cache that reads the pkg_list.dat
        // written below.
        Field instance = InstalledPackageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (String pkg : new String[]{"com.a", "com.b", "com.missing"}) {
            if (!pkg.equals("com.missing")) {
                shadowOf(app.getPackageManager()).installPackage(info(pkg, "device"));
            }
        }
        FileOutputStream out = app.openFileOutput("pkg_list.dat", 0);
        // com.missing is listed in the file but not installed, so it is dropped from the merge.
        out.write("com.a\ncom.missing\ncom.b\n".getBytes());
        out.close();

        List<PackageInfo> merged = InstalledPackageCache.getInstance().mergeWithCache(
                Arrays.asList(info("com.b", "given"), info("com.c", "given")));
        // Packages from the file that are installed come first in file order, a given package
        // replaces the entry of the same name (com.b gets "given"), and new given packages follow
        // (com.c).
        assertEquals(Arrays.asList("com.a", "com.b", "com.c"), PackageHelper.extractPackageNames(merged));
        assertEquals("device", merged.get(0).versionName);
        assertEquals("given", merged.get(1).versionName);
    }

    @Test
    public void fileLockIsExclusive() {
        FileLocker first = new FileLocker(app, "test.lock");
        FileLocker second = new FileLocker(app, "test.lock");
        // Two lockers on the same file name exclude each other: the second fails while the first
        // holds the lock, and after unlock the roles swap.
        assertTrue(first.tryLock());
        assertFalse(second.tryLock());
        first.unlock();
        assertTrue(second.tryLock());
        assertFalse(first.tryLock());
        second.unlock();
    }

    @Test
    public void gmsAndUserAppRules() {
        assertTrue(PackageHelper.isCoreGmsApp(info("com.google.android.gms", null)));
        // com.android.vending counts as optional GMS but not core, and the GMS name check ignores
        // case.
        assertFalse(PackageHelper.isCoreGmsApp(info("com.android.vending", null)));
        assertTrue(PackageHelper.isOptionalGmsApp(info("com.android.vending", null)));
        assertTrue(PackageHelper.isGmsPackageName("COM.GOOGLE.ANDROID.GSF"));
        assertFalse(PackageHelper.isGmsApp(info("com.example", null)));

        PackageInfo launchable = install("com.user.app", 0, Intent.CATEGORY_LAUNCHER);
        PackageInfo system = install("com.system.app", ApplicationInfo.FLAG_SYSTEM, Intent.CATEGORY_LAUNCHER);
        PackageInfo module = install("com.xposed.module", 0, "de.robv.android.xposed.category.MODULE_SETTINGS");
        PackageInfo hidden = install("com.no.entry", 0, null);
        // A user app is one without FLAG_SYSTEM that has either a launcher activity or a module
        // settings activity; a package with no entry activity does not count.
        assertTrue(PackageHelper.isUserApp(launchable, app));
        assertFalse(PackageHelper.isUserApp(system, app));
        assertTrue(PackageHelper.isUserApp(module, app));
        assertFalse(PackageHelper.isUserApp(hidden, app));
    }

    @Test
    public void exitsOnlyWhenMainScreenIsLeftAlone() throws Exception {
        ShadowLooper.idleMainLooper(); // MainProcessInit registered the callbacks at start
        // Clears activities recorded by earlier tests so that only the activities built here count
        // as open.
        Collection<?> active = (Collection<?>) field("activeActivities").get(null);
        active.clear();
        // loading a V5 plugin in the main process is what lets the app exit
        java.io.File v5 = java.io.File.createTempFile("v5plugin", ".apk");
        v5.deleteOnExit();
        PluginInjector.loadV5Plugin(v5.getPath());
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission except exit, which throws with the status, so System.exit
        // becomes an exception the test can catch instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
            // A second plain Activity is destroyed while the first stays open, and after 61
            // seconds the app has still not exited.
            ActivityController<Activity> sameClass = Robolectric.buildActivity(Activity.class).setup();
            main.pause().stop();
            sameClass.pause().stop().destroy();
            ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS); // another screen is open

            other.pause().stop().destroy();
            // Stopping main again starts a new one-minute countdown: nothing happens at 59
            // seconds, and the next 2 seconds cross 60 and trigger exit 0.
            main.restart().start().resume();
            main.pause().stop();
            ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
            try {
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                fail("should exit a minute after the main screen stopped");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
        } finally {
            // Restores the security manager, turns exitEnabled off and clears the tracked
            // activities, so later tests neither exit nor inherit this state.
            System.setSecurityManager(previous);
            field("exitEnabled").setBoolean(null, false);
            active.clear();
        }
    }

    @Test
    public void recycledUpgradeRowLeavesThePreviousPluginsSelection() {
        XposedManager.PluginInfo selected = new XposedManager.PluginInfo();
        selected.selected = true;
        XposedManager.PluginInfo unselected = new XposedManager.PluginInfo();
        XposedUpgradeAdapter adapter = new XposedUpgradeAdapter(app, Arrays.asList(selected, unselected));
        // The row built for the selected plugin is reused for the unselected one; the selection
        // stays with plugin 0 and does not carry over through the recycled row.
        adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(Arrays.asList(selected), adapter.getSelectedPlugins());
    }

    private static Field field(String name) throws Exception {
        // Gives reflective access to ActivityTracker's static fields, which the exit test reads
        // and resets.
        Field f = ActivityTracker.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * versionName tells where an entry came from ("device" or "given"), and the ApplicationInfo
     * carries the same package name.
     */
    private static PackageInfo info(String pkg, String versionName) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = versionName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        return pi;
    }

    /**
     * Installs with the given flags and, for a non-null category, adds a Main activity with
     * ACTION_MAIN and that category; a null category leaves the package with no entry activity.
     */
    private PackageInfo install(String pkg, int flags, String category) {
        PackageInfo pi = info(pkg, "1");
        pi.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(pi);
        if (category != null) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return pi;
    }
}
