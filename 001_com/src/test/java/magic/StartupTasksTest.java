/*
 * Robolectric tests that run three startup tasks against a LocalServer started fresh for each
 * test, then check only their side effects. setUp publishes the server's base URL in the
 * "magic.server" system property before any task runs. tearDown clears that property before it
 * stops the server. Each test first puts the Pref shared preferences, or the engine singleton
 * j.c(), into a known state and calls the task. It then reads one of these: the server's request
 * count, a saved preference, the config the engine holds, or the lines logged under the
 * "StatsReporter" tag.
 */
package magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.morgoo.droidplugin.pm.j;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.LocalServer;

/** City location, plugin upgrade control and ad plugin injection at start. */
@RunWith(RobolectricTestRunner.class)
public class StartupTasksTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0, null);
        System.setProperty("magic.server", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("magic.server");
        server.stop();
    }

    @Test
    public void cityLocatorSavesAreaCodeOncePerDay() {
        // With the stored time removed, the first check is due. The second call then returns
        // false, which shows that the first call also stored the request time.
        Pref.getDefaultSharedPreferences().edit().remove("last_request_location_time").commit();
        assertTrue(CityLocator.isLocationRequestDue());
        assertFalse(CityLocator.isLocationRequestDue());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        // Every provider gets the same last location, so whichever one CityLocator asks reports
        // 39.9, 116.4.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, location);
        }
        // The assertions follow at once, so the request and the saved city code must be done by
        // the time requestLocation returns.
        CityLocator.requestLocation();
        assertEquals(1, server.getRequestCount("/api/coder/regeo"));
        // the geocoder's adcode "391600", cut to its first four digits
        assertEquals("3916", Pref.getDefaultSharedPreferences().getString("key_last_locate_city", null));
    }

    @Test
    public void pluginUpgradeConfigIsDecodedAndHandedToEngine() throws Exception {
        // Clears any config left from before, so the poll below ends only once start() has handed
        // over a new one.
        j.c().b((String) null);
        PluginUpgradeManager.getInstance().start();
        String data = null;
        // Waits up to 100 tries of 50 ms, about 5 s, since the config may arrive from another
        // thread. If data is still null after that, the assertion below fails.
        for (int i = 0; i < 100 && (data = j.c().getPluginUpgradeControlConfigData()) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(data);
        JSONObject config = new JSONObject(data);
        assertTrue(config.getString("product").endsWith("_upgradectrl"));
        assertNotNull(config.getJSONArray("plugins"));
    }

    @Test
    public void adPluginIsInjectedOnlyWhenEnabled() {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.qihoo.msadplugin";
        // Marks the ad plugin as installed on the device, so the enabled flag is the only thing
        // that differs between the two calls.
        shadowOf(app.getPackageManager()).installPackage(plugin);

        Pref.getDefaultSharedPreferences().edit().putBoolean("ad_plugin_enabled", false).commit();
        // Emptied so that no earlier log line can satisfy the check below.
        ShadowLog.clear();
        PluginInjector.injectAdPlugin(app);
        assertFalse(logged("plugin_inject"));

        Pref.getDefaultSharedPreferences().edit().putBoolean("ad_plugin_enabled", true).commit();
        PluginInjector.injectAdPlugin(app);
        assertTrue(logged("plugin_inject {result=0}"));
    }

    /**
     * A prefix match, so "plugin_inject" catches an inject event with any result.
     */
    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsReporter")) {
            if (item.msg.startsWith(event)) {
                return true;
            }
        }
        return false;
    }
}
