package com.qihoo.magic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationCodeInputActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0, new File(System.getProperty("java.io.tmpdir")));
        System.setProperty("magic.server", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        useDevice("860000000000001");
    }

    @After
    public void tearDown() {
        System.clearProperty("magic.server");
        server.stop();
    }

    /** Opens the screen, submits the code and waits for the answer's toast. */
    private InvitationCodeInputActivity submit(String code) throws InterruptedException {
        ShadowToast.reset();
        InvitationCodeInputActivity activity = Robolectric.buildActivity(InvitationCodeInputActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.invitation_code_edit)).setText(code);
        activity.findViewById(R.id.invitation_code_submit).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void serverAnswerDecidesTheToast() throws Exception {
        InvitationCodeInputActivity activity = submit("ab12cd34");
        assertEquals(activity.getString(R.string.invitation_code_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The server takes one code per device.
        activity = submit("EF56AB78");
        assertEquals(activity.getString(R.string.invitation_code_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(2, server.getRequestCount("/activity/upload"));
    }

    private static void useDevice(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** Opens the prize gallery and waits until the server has had that many requests on path. */
    private void openPrizeGallery(String path, int requests) throws InterruptedException {
        Robolectric.buildActivity(SharePrizeGalleryActivity.class).setup();
        long deadline = System.currentTimeMillis() + 10000;
        while (server.getRequestCount(path) < requests && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(100); // the answer is read and saved
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void prizeForAFriendsCodeExtendsTheNoAdPeriodOnce() throws Exception {
        SharedPreferences prefs = Pref.getDefaultSharedPreferences();
        openPrizeGallery("/activity/prize", 1); // no friend yet: no prize
        assertEquals(0, prefs.getLong("no_ad_end_time", 0));
        for (int i = 0; i < 100 && !prefs.contains("pg_progress_url"); i++) {
            Thread.sleep(20);
        }
        String url = prefs.getString("pg_progress_url", "");
        String ownCode = url.substring(url.indexOf("code=") + 5);

        useDevice("860000000000002"); // a friend enters this device's code
        submit(ownCode);
        useDevice("860000000000001");

        openPrizeGallery("/activity/prizecb", 1);
        long end = prefs.getLong("no_ad_end_time", 0);
        assertTrue(end > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
        assertEquals(1, server.getRequestCount("/activity/prizecb"));

        openPrizeGallery("/activity/prize", 3); // claimed: nothing more
        assertEquals(end, prefs.getLong("no_ad_end_time", 0));
    }

    @Test
    public void unreachableServerShowsTheNetworkToast() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("magic.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        InvitationCodeInputActivity activity = submit("AB12CD34");
        assertEquals(activity.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
    }
}
