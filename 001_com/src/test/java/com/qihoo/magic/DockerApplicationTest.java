/*
 * Runs the Robolectric application's startup and checks what each process branch sets up, against
 * a local HTTP server named through the "magic.server" system property. The default process
 * exercises the main branch. The core-service test swaps the process name and clears the cached
 * process type so initComponents takes the other branch, then undoes the statics it registered.
 * Each test ends by resetting the process name, the cached type and the property, so the next
 * application again starts on the main branch. Service starts and log lines are read from
 * Robolectric's shadows. Server request counts are polled because requests arrive from other
 * threads.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.morgoo.droidplugin.pm.j;
import com.qihoo.magic.service.KeepLiveService;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import magic.AdPluginOperationBinder;
import magic.PluginOperationBinder;
import magic.ProcessNameHelper;
import magic.ProcessType;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DockerApplicationTest {

    private LocalServer server;
    private DockerApplication app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which getBaseUrl carries. The property is set
        // before the main looper is idled, so the posted initComponents already sees this server.
        server = LocalServer.start(0, null);
        System.setProperty("magic.server", server.getBaseUrl());
        app = (DockerApplication) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(); // the posted initComponents
    }

    @After
    public void tearDown() throws Exception {
        ProcessNameHelper.setCurrentProcessName(null);
        resetProcessType();
        System.clearProperty("magic.server");
        server.stop();
    }

    /**
     * Restores the static processType to -1 so that ProcessType decides the process again on its
     * next query, from whatever name ProcessNameHelper then reports.
     */
    private static void resetProcessType() throws Exception {
        Field f = ProcessType.class.getDeclaredField("processType");
        f.setAccessible(true);
        f.setInt(null, -1);
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsReporter")) {
            // A prefix match, because StatsReporter logs the event name first and appends any
            // parameters after a space.
            if (item.msg.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a service of that class was asked to start since the last call. */
    private boolean serviceStarted(String className) {
        boolean found = false;
        Intent intent;
        // Keeps polling after a match, so no older start is left in the queue for a later check.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                found = true;
            }
        }
        return found;
    }

    @Test
    public void mainProcessStartShowsMainActivity() {
        // With no process name set, the Robolectric process counts as the main one, so setUp
        // already ran the main branch.
        assertTrue(ProcessType.isMainProcess());
        assertTrue(logged("main_process_start"));
        assertTrue(serviceStarted(KeepLiveService.class.getName()));

        // setup drives the activity through create, start and resume; the resume is what writes
        // foreground_component.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // foreground tracking through the engine's resume hook
        assertEquals(new ComponentName(app, MainActivity.class).flattenToString(),
                Pref.getDefaultSharedPreferences().getString("foreground_component", null));
    }

    @Test
    public void coreServiceBranchRegistersBindersAndNotificationHandler() throws Exception {
        // The ":CoreService" suffix on the package name selects the core-service branch once the
        // cached type is cleared.
        ProcessNameHelper.setCurrentProcessName(app.getPackageName() + ":CoreService");
        resetProcessType();
        try {
            // Called directly because the application's own posted call already ran the main
            // branch in setUp.
            app.initComponents();
            checkCoreServiceBranch();
        } finally {
            // the receivers are kept in statics; the next test's application has not registered them
            DockerApplication.pluginWatcher.unregister(app);
            DockerApplication.pluginWatcher = null;
            Field f = DockerApplication.class.getDeclaredField("coreProcessReceiver");
            f.setAccessible(true);
            app.unregisterReceiver((CoreProcessReceiver) f.get(null));
            f.set(null, null);
        }
    }

    private void checkCoreServiceBranch() throws Exception {
        // These are the binder names the branch registers with the plugin manager; user 0 is the
        // docker user space used throughout.
        assertTrue(MSDocker.pluginManager().getBinderFromPlugin("plugin_operation", null, 0) instanceof PluginOperationBinder);
        assertTrue(MSDocker.pluginManager().getBinderFromPlugin("apull_ad_plugin_operation", null, 0) instanceof AdPluginOperationBinder);
        assertTrue(serviceStarted(GuideInstallPackageService.class.getName()));

        // the registered handler intercepts notifications of packages set to be intercepted
        Notification n = new Notification();
        // postNotification returns false while nothing is intercepted, and true once the package's
        // state is set to 1.
        assertFalse(j.c().postNotification("com.example.app", 1, n, 0));
        MSDocker.pluginManager().setNotificationInterceptState("com.example.app", 1, 0);
        assertTrue(j.c().postNotification("com.example.app", 1, n, 0));
        // Setting the state back to 0 keeps later tests from inheriting the interception.
        MSDocker.pluginManager().setNotificationInterceptState("com.example.app", 0, 0);

        // a cold start in the docker: the plugin-state callback reports it, the policy is fetched again
        waitForRequests("/apull/policy", 1);
        DockerTestSupport.installOnDevice("com.example.app", null);
        DockerTestSupport.installIntoDocker("com.example.app");
        magic.AppLauncher.launch(app, "com.example.app", null);
        // Runs the plugin-state callback that the launch posts to the main thread.
        ShadowLooper.idleMainLooper();
        // The uid is read after the launch because the logged appid is expected to equal the
        // application uid assigned in the docker.
        int uid = MSDocker.pluginManager().getPackageInfo("com.example.app", 0, 0).applicationInfo.uid;
        assertTrue(logged("plugin_init_success {pkg_name=com.example.app, appid=" + uid + "}"));
        // waitForRequests returns quietly on timeout, so the exact count is asserted separately.
        waitForRequests("/apull/policy", 2);
        assertEquals(2, server.getRequestCount("/apull/policy"));
    }

    @Test
    public void resumeCollectsPrizeOnceAndShowsAdAfterSystemDialogsClosed() throws Exception {
        // Setting up any activity triggers the invitation report, whose timestamp must then be
        // non-zero.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Pref.getDefaultSharedPreferences().getLong("invitation_report_timestamp", 0) > 0);
        // One pause/resume cycle must give exactly one collect request. The 300 ms sleep gives a
        // late duplicate time to arrive before the count is checked.
        controller.pause().resume();
        waitForRequests("/activity/collect", 1);
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount("/activity/collect"));
        assertFalse(serviceStarted("com.qihoo.magic.ad.ADCoreService"));

        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the next resume can see the closed dialogs.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        Intent ad = null;
        Intent intent;
        // The queue is drained by hand instead of through serviceStarted because the matching
        // intent itself is inspected below.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && "com.qihoo.magic.ad.ADCoreService".equals(intent.getComponent().getClassName())) {
                ad = intent;
            }
        }
        assertNotNull(ad);
        assertEquals("ACTION_SHOW_AVATAR_RESUME_AD", ad.getAction());
        // The extra must name the resumed activity, and the service must resolve inside this app's
        // own package.
        assertEquals(controller.get().getComponentName(), ad.getParcelableExtra("EXTRA_COMPONENT_NAME"));
        assertEquals(app.getPackageName(), app.getPackageManager().resolveService(ad, 0).serviceInfo.packageName);

        // the flag is used up
        controller.pause().resume();
        // A third resume starts no ad service, so one close-dialogs broadcast allows one ad.
        assertFalse(serviceStarted("com.qihoo.magic.ad.ADCoreService"));
    }

    /**
     * Polls every 50 ms for at most 100 rounds, about 5 seconds, and returns without failing if
     * the count is never reached.
     */
    private void waitForRequests(String path, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.getRequestCount(path) < count; i++) {
            Thread.sleep(50);
        }
    }
}
