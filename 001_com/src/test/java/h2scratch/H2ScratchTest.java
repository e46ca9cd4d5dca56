package h2scratch;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;

import com.morgoo.droidplugin.pm.j;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;

import magic.CityLocator;
import magic.PluginUpgradeManager;
import magic.PrizeApi;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class H2ScratchTest {
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "h2files");
        new File(dir, "apk").mkdirs();
        java.nio.file.Files.write(new File(dir, "apk/x.apk").toPath(), "abc".getBytes());
        server = LocalServer.start(0, dir);
        System.setProperty("magic.server", server.getBaseUrl());
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        System.clearProperty("magic.server");
        server.stop();
    }

    @Test
    public void all() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertTrue(PrizeApi.collectPrize(ctx));
        PrizeApi.PrizeInfo info = PrizeApi.fetchPrize(ctx);
        assertNotNull(info);
        System.out.println("prize " + info.bannerUrl + " " + info.prizeUrl + " " + info.shareNumber);
        assertEquals(2, PrizeApi.uploadInvitationCode(ctx, "abc"));
        assertEquals(0, PrizeApi.uploadInvitationCode(ctx, "ABCDEF12"));
        assertEquals(4, PrizeApi.uploadInvitationCode(ctx, "ABCDEF13"));
        assertNull(PrizeApi.fetchShareInfo(ctx));
        assertTrue(PrizeApi.claimPrizeCallback(ctx));

        Location loc = new Location("network");
        loc.setLatitude(39.9);
        loc.setLongitude(116.4);
        Method m = CityLocator.class.getDeclaredMethod("onLocationFound", Location.class);
        m.setAccessible(true);
        m.invoke(null, loc);
        assertEquals("3916", Pref.getDefaultSharedPreferences().getString("key_last_locate_city", null));

        Method f = PluginUpgradeManager.class.getDeclaredMethod("fetchUpgradeConfig", Context.class);
        f.setAccessible(true);
        f.invoke(PluginUpgradeManager.getInstance(), ctx);
        String data = null;
        for (int i = 0; i < 100 && data == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            data = j.c().getPluginUpgradeControlConfigData();
        }
        System.out.println("policy data " + data);
        assertNotNull(data);
        assertTrue(data.contains("/apk/x.apk"));
        assertEquals(2, server.getRequestCount("/activity/upload") - 1);
    }
}
