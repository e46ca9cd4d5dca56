/*
 * Starts JumpBridge the way a shortcut does, with the target package and version extras, and
 * checks whether it launches that package inside the docker. In both cases the bridge ends by
 * finishing itself.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JumpBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs the bridge through create, start and resume, so its launch decision is already
     * made when open returns.
     */
    private JumpBridge open(String who) {
        Intent intent = new Intent().setComponent(new ComponentName(app, JumpBridge.class))
                .putExtra("com.qihoo.magic.shortcut.who", who)
                .putExtra("com.qihoo.magic.shortcut.version_name", "1.5")
                .putExtra("com.qihoo.magic.shortcut.version_code", 1);
        return Robolectric.buildActivity(JumpBridge.class, intent).setup().get();
    }

    @Test
    public void launchesTheNamedAppInTheDockerAndFinishes() throws Exception {
        // The package is installed on the device with a launcher activity and then into the
        // docker, so the bridge can resolve what to start.
        ComponentName qqMain = DockerTestSupport.installOnDevice("com.tencent.mobileqq", null);
        DockerTestSupport.installIntoDocker("com.tencent.mobileqq");

        JumpBridge bridge = open("com.tencent.mobileqq");

        // The started component must be the launcher activity from installOnDevice, started in a
        // new task, with exactly one process of the package running in docker user space 0.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(qqMain, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, MSDocker.pluginManager().getRunningAppProcesses("com.tencent.mobileqq", 0).size());
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void appMissingFromTheDockerIsNotStarted() throws Exception {
        // The package is installed on the device only, so the docker lookup fails: no activity
        // starts and the launch_app_not_found toast is shown.
        DockerTestSupport.installOnDevice("com.tencent.mm", null);

        JumpBridge bridge = open("com.tencent.mm");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.launch_app_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(bridge.isFinishing());
    }
}
