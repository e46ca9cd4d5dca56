/*
 * Robolectric tests of how MainActivity reacts to whether the package the first test installs is
 * on the device. When that package is present, the activity must start JumpBridge in that package
 * with the target and version extras, and then finish. When it is absent, the activity starts
 * nothing, shows the magic_not_exist string as a toast, and finishes.
 */
package com.qihoo.magic.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.magic.xposed.shortcut4qq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensJumpBridgeWhenMainAppInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.qihoo.magic.xposed";
        // Robolectric starts each test with an empty package manager, so only this test sees the
        // package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        // setup() runs create, start and resume, so whatever the activity starts or toasts has
        // happened by the time get() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo.magic.xposed", started.getComponent().getPackageName());
        assertEquals("com.qihoo.magic.JumpBridge", started.getComponent().getClassName());
        assertEquals("com.tencent.mobileqq", started.getStringExtra("com.qihoo.magic.shortcut.who"));
        assertEquals("1.5", started.getStringExtra("com.qihoo.magic.shortcut.version_name"));
        // A default of 0 makes a missing extra fail, since the expected value is 1.
        assertEquals(1, started.getIntExtra("com.qihoo.magic.shortcut.version_code", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toastsWhenMainAppMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Compared with the resource string rather than a literal, so the check holds whatever the
        // text is.
        assertEquals(activity.getString(R.string.magic_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
