/*
 * Drives FeedbackActivity's form against a local HTTP server whose address is passed through the
 * "magic.server" system property, and reads the outcome from the toast the activity shows. submit
 * types the content, clicks the button and waits for a toast, so each test that calls it sees
 * either the server's answer or a network failure. The other tests check the form's own rules
 * without sending anything.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.qihoo.magic.xposed.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private LocalServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which getBaseUrl then reports.
        server = LocalServer.start(0, new File(System.getProperty("java.io.tmpdir")));
        // Set before the activity is built and before any submit, so its requests go to this
        // server.
        System.setProperty("magic.server", server.getBaseUrl());
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("magic.server");
        server.stop();
    }

    private EditText edit(int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Types the content and submits it, then waits for the answer's toast. */
    private String submit(String content) throws InterruptedException {
        edit(R.id.edit_content).setText(content);
        activity.findViewById(R.id.btn_submit).performClick();
        // Polls every 20 ms for up to 10 seconds, idling the main looper each time so that work
        // posted to the main thread can run and show the toast.
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Only the latest toast is read, so a test that submits twice must reset the toast shadow
        // in between.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitIsEnabledFromFiveCharacters() {
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        // Four characters keep the button disabled and five enable it, which puts the threshold at
        // five.
        edit(R.id.edit_content).setText("abcd");
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        edit(R.id.edit_content).setText("abcde");
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void anonymityClearsAndDisablesTheContact() {
        edit(R.id.edit_contact_information).setText("12345678");
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_contact_information_type);
        String[] types = activity.getResources().getStringArray(R.array.contact_information_type);
        // The entry is found by its text in the string array, so the test does not depend on where
        // anonymity sits in the list.
        spinner.setSelection(java.util.Arrays.asList(types).indexOf(activity.getString(R.string.anonymity)));
        // The spinner's selection callback is delivered through the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals("", edit(R.id.edit_contact_information).getText().toString());
        assertFalse(edit(R.id.edit_contact_information).isEnabled());
    }

    @Test
    public void acceptedFeedbackShowsTheSuccessToast() throws Exception {
        // One submission must produce exactly one request to the feedback path.
        assertEquals(activity.getString(R.string.submit_feedback_success), submit("The app stops on start"));
        assertEquals(1, server.getRequestCount("/feedback/submit"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void refusedFeedbackShowsTheServerMessage() throws Exception {
        // The zh qualifier runs the activity with that resource locale. The second, identical
        // submission is refused, and the server's message text is shown as sent.
        submit("The app stops on start");
        // Cleared so the second submit waits for a new toast instead of returning the first one.
        ShadowToast.reset();
        assertEquals("this feedback was already submitted", submit("The app stops on start"));
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorToast() throws Exception {
        // Binding port 0 and then closing it leaves a port nothing listens on, so the connection
        // is refused and the network-failure toast is expected.
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        System.setProperty("magic.server", "http://127.0.0.1:" + freePort);
        assertEquals(activity.getString(R.string.feedback_failed_caused_by_network), submit("The app stops on start"));
    }
}
