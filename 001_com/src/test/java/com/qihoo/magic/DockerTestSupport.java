/*
 * Helpers shared by the tests. installOnDevice registers a package with Robolectric's package
 * manager so it can be installed into the docker and launched. installIntoDocker runs the host-app
 * install and blocks until its callback reports success. RecordingCallback turns each install
 * callback into a string in events and releases a latch on onFinished; await waits on that latch
 * before running the main looper's posted work.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Puts apps on the (Robolectric) device and waits for the docker's install callbacks.
 */
public final class DockerTestSupport {

    /**
     * The private constructor leaves only the static members in use.
     */
    private DockerTestSupport() {
    }

    /** Installs pkg on the device with a launcher activity pkg.Main; returns that activity. */
    public static ComponentName installOnDevice(String pkg, String sharedUserId) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A null sharedUserId leaves the package without a shared user.
        info.sharedUserId = sharedUserId;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Adding the activity with a MAIN/LAUNCHER filter lets a launch intent for the package
        // resolve to pkg.Main, for example "com.example.app.Main".
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    /** Records the callbacks it gets, as "started", "progress N" and "finished true|false". */
    public static class RecordingCallback extends IPackageInstallCallback.Stub {
        public final List<String> events = new ArrayList<String>();
        /**
         * The latch counts once: only the first onFinished releases await, though later calls
         * still add to events.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        /**
         * The callback methods are synchronized with each other, so appends to the plain ArrayList
         * never overlap.
         */
        @Override
        public synchronized void onStarted(String packageName) {
            events.add("started");
        }

        @Override
        public synchronized void onProgress(String packageName, int progress) {
            events.add("progress " + progress);
        }

        @Override
        public synchronized void onFinished(String packageName, boolean success) {
            events.add("finished " + success);
            done.countDown();
        }

        /** Waits for onFinished, then runs what the engine posted to the main thread. */
        public RecordingCallback await() throws InterruptedException {
            // The 10-second bound turns a callback that never arrives into a test failure instead
            // of a hang.
            assertTrue("onFinished not called", done.await(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
            return this;
        }
    }

    public static void installIntoDocker(String pkg) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        PluginInstallHelper.installHostApp(RuntimeEnvironment.getApplication(), pkg, callback);
        // A failed install records "finished false", and the test fails here.
        assertTrue(callback.await().events.contains("finished true"));
    }
}
