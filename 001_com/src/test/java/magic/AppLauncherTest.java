package magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.qihoo.magic.DockerTestSupport;
import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static PackageInfo info(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        return info;
    }

    @Test
    public void forceStopEndsARunningApp() throws Exception {
        String pkg = "com.example.running";
        DockerTestSupport.installOnDevice(pkg, null);
        DockerTestSupport.installIntoDocker(pkg);
        assertEquals(0, MSDocker.pluginManager().getRunningAppProcesses(pkg, 0).size());

        AppLauncher.launch(app, info(pkg));
        assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, MSDocker.pluginManager().getRunningAppProcesses(pkg, 0).size());

        MSDocker.pluginManager().handleForceKill(pkg, true, true, 0);
        assertEquals(0, MSDocker.pluginManager().getRunningAppProcesses(pkg, 0).size());
        assertTrue(MSDocker.pluginManager().isForceKillApp(pkg, 0));
    }

    @Test
    public void appNotInTheDockerIsReported() throws Exception {
        DockerTestSupport.installOnDevice("com.example.outside", null);

        AppLauncher.launch(app, info("com.example.outside"));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.launch_app_not_found), ShadowToast.getTextOfLatestToast());
    }
}
