/*
 * Tests RelevantInstallActivity, which is opened for one package through a package: data URI.
 * Among the device packages, it offers those installed with the same second argument of
 * installOnDevice as the opened package, leaving out the package itself and any that are already
 * in the docker. Confirming returns the offered names as a result extra, and cancelling returns
 * RESULT_CANCELED. When there is nothing to offer, the activity finishes at once.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qihoo.magic.xposed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelevantInstallActivityTest {

    private RelevantInstallActivity open(String pkg) {
        // Uri.fromParts("package", pkg, null) gives a URI such as package:com.example.suite.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelevantInstallActivity.class)
                .setData(Uri.fromParts("package", pkg, null));
        return Robolectric.buildActivity(RelevantInstallActivity.class, intent).setup().get();
    }

    @Test
    public void offersRelatedPackagesAndConfirmReturnsThem() throws Exception {
        DockerTestSupport.installOnDevice("com.example.suite", "com.example.shared");
        DockerTestSupport.installOnDevice("com.example.suite.helper", "com.example.shared");
        DockerTestSupport.installOnDevice("com.example.other", "com.example.elsewhere");

        RelevantInstallActivity activity = open("com.example.suite");

        assertFalse(activity.isFinishing());
        assertTrue(((TextView) activity.findViewById(R.id.relevence_tips)).getText().toString()
                .contains("com.example.suite"));
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{"com.example.suite.helper"},
                RelevantInstallActivity.getRelevantPackagesExtra(shadowOf(activity).getResultIntent()));
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        DockerTestSupport.installOnDevice("com.example.pair", "com.example.pairs");
        DockerTestSupport.installOnDevice("com.example.pair.two", "com.example.pairs");

        RelevantInstallActivity activity = open("com.example.pair");
        activity.findViewById(R.id.btn_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void relatedPackagesAlreadyInTheDockerLeaveNothingToOffer() throws Exception {
        DockerTestSupport.installOnDevice("com.example.done", "com.example.dones");
        DockerTestSupport.installOnDevice("com.example.done.two", "com.example.dones");
        DockerTestSupport.installIntoDocker("com.example.done.two");

        RelevantInstallActivity activity = open("com.example.done");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
