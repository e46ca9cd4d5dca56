/*
 * Tests the no-ad period that PluginLauncher keeps as an end time in milliseconds under
 * no_ad_end_time. The service is active only before that end. addValidDuration counts from now
 * when the period has already ended, and from the stored end when it is still running.
 */
package magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginLauncherTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static long endTime() {
        return Pref.getDefaultSharedPreferences().getLong("no_ad_end_time", 0);
    }

    @Test
    public void noAdPeriodOnlyRunsUntilItsEnd() {
        PluginLauncher launcher = PluginLauncher.getInstance();
        long now = System.currentTimeMillis();

        // an ended period is not active, and extending it counts from now
        Pref.getDefaultSharedPreferences().edit().putLong("no_ad_end_time", now - 10 * DAY).commit();
        assertFalse(launcher.isNoAdServiceActive());
        launcher.addValidDuration(DAY);
        assertTrue(launcher.isNoAdServiceActive());
        // now is read before the call, so the new end lies in [now + DAY, now + 2 DAY).
        assertTrue(endTime() >= now + DAY && endTime() < now + 2 * DAY);

        // a running period is extended from its end
        long end = endTime();
        launcher.addValidDuration(3 * DAY);
        assertEquals(end + 3 * DAY, endTime());
    }
}
