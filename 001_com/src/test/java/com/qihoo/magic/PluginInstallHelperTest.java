/*
 * Tests the static PluginInstallHelper calls that add device packages to the docker and remove
 * them. Each call reports through a RecordingCallback whose await() blocks until it finishes and
 * then lists the events as strings. A full run gives "started", "progress 100", "finished true"; a
 * refused call gives only "finished false". After each step the tests check the helper's install
 * type and state, the docker's own install type, the package broadcast and the installed-package
 * list.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.MSPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import magic.PackageHelper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Matches on the action and on the package, taken from the data URI's scheme-specific part:
     * package:com.example.install yields com.example.install.
     */
    private boolean broadcast(String action, String pkg) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && pkg.equals(intent.getData().getSchemeSpecificPart())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void installThenUninstallCallsCallbacksAndChangesInstallType() throws Exception {
        String pkg = "com.example.install";
        DockerTestSupport.installOnDevice(pkg, null);
        assertEquals(PluginInstallHelper.TYPE_ON_DEVICE, PluginInstallHelper.getInstallType(app, pkg));

        DockerTestSupport.RecordingCallback install = new DockerTestSupport.RecordingCallback();
        PluginInstallHelper.installHostApp(app, pkg, install);
        assertEquals(Arrays.asList("started", "progress 100", "finished true"), install.await().events);
        assertEquals(PluginInstallHelper.TYPE_IN_DOCKER, PluginInstallHelper.getInstallType(app, pkg));
        assertEquals(PluginInstallHelper.STATE_INSTALLED, PluginInstallHelper.getInstallState(app, pkg));
        // an app added from the device is the docker's install type 1
        assertEquals(1, MSDocker.pluginManager().getInstallType(pkg, 0));
        assertTrue(broadcast(MSPluginManager.ACTION_PACKAGE_ADDED, pkg));
        assertTrue(PackageHelper.extractPackageNames(PluginInstallHelper.getInstalledPackages(app)).contains(pkg));

        DockerTestSupport.RecordingCallback uninstall = new DockerTestSupport.RecordingCallback();
        PluginInstallHelper.uninstallPackage(app, pkg, uninstall);
        assertEquals(Arrays.asList("started", "progress 100", "finished true"), uninstall.await().events);
        assertEquals(PluginInstallHelper.TYPE_ON_DEVICE, PluginInstallHelper.getInstallType(app, pkg));
        assertEquals(PluginInstallHelper.STATE_NOT_INSTALLED, PluginInstallHelper.getInstallState(app, pkg));
        assertEquals(-1, MSDocker.pluginManager().getInstallType(pkg, 0));
        assertTrue(broadcast(MSPluginManager.ACTION_PACKAGE_REMOVED, pkg));
        assertFalse(PackageHelper.extractPackageNames(PluginInstallHelper.getInstalledPackages(app)).contains(pkg));
    }

    @Test
    public void refusedOperationsReportFailure() throws Exception {
        String pkg = "com.example.twice";
        DockerTestSupport.installOnDevice(pkg, null);
        DockerTestSupport.installIntoDocker(pkg);

        // a second install without the replace flag is refused and leaves the package as it was
        DockerTestSupport.RecordingCallback again = new DockerTestSupport.RecordingCallback();
        PluginInstallHelper.installHostApp(app, pkg, again);
        assertEquals(Arrays.asList("finished false"), again.await().events);
        assertEquals(PluginInstallHelper.TYPE_IN_DOCKER, PluginInstallHelper.getInstallType(app, pkg));

        // an app that is not on the device cannot be added
        DockerTestSupport.RecordingCallback missing = new DockerTestSupport.RecordingCallback();
        PluginInstallHelper.installHostApp(app, "com.example.absent", missing);
        assertEquals(Arrays.asList("finished false"), missing.await().events);
        assertEquals(PluginInstallHelper.TYPE_NOT_INSTALLED, PluginInstallHelper.getInstallType(app, "com.example.absent"));

        // nor can an app the docker does not hold be removed
        DockerTestSupport.RecordingCallback absent = new DockerTestSupport.RecordingCallback();
        PluginInstallHelper.uninstallPackage(app, "com.example.absent", absent);
        assertEquals(Arrays.asList("finished false"), absent.await().events);

        // an Xposed plugin whose downloaded APK is missing is not installed
        DockerTestSupport.RecordingCallback plugin = new DockerTestSupport.RecordingCallback();
        PluginInstallHelper.installXposedPlugin(app, "com.example.plugin", plugin);
        assertEquals(Arrays.asList("finished false"), plugin.await().events);
    }
}
