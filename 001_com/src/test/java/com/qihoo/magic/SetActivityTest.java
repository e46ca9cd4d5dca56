/*
 * Tests SetActivity, the settings screen. Each row's click is checked through the next activity it
 * starts. Row badges, status text and visibility are checked against values in the preferences.
 * Because the controller is built when the field is set but set up only in start(), a test can
 * write preferences before the first render. Pausing and resuming makes the screen read those
 * values again.
 */
package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qihoo.magic.activity.AboutActivity;
import com.qihoo.magic.activity.InvitationCodeInputActivity;
import com.qihoo.magic.activity.ManagerActivity;
import com.qihoo.magic.activity.OtherActivity;
import com.qihoo.magic.activity.SharePrizeGalleryActivity;
import com.qihoo.magic.ui.DisguiseIconActivity;
import com.qihoo.magic.view.HelpActivity;
import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.charge.plugin.SettingActivity;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.newssdk.EmbedListActivity;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRow1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import magic.LockManager;
import magic.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class);

    private SetActivity start() {
        return controller.setup().get();
    }

    /**
     * Returns null when the click starts nothing, so assertOpens then fails with a null pointer
     * rather than a mismatch.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Activity activity, int id, Class<?> screen) {
        assertEquals(screen.getName(), click(activity, id).getComponent().getClassName());
    }

    @Test
    public void eachRowStartsItsScreen() {
        SetActivity activity = start();
        assertOpens(activity, R.id.set_shortcut, ShortcutAssistantActivity.class);
        assertOpens(activity, R.id.set_disguise_icon, DisguiseIconActivity.class);
        assertOpens(activity, R.id.set_no_ad, EmbedListActivity.class);
        assertOpens(activity, R.id.share_prize_gallery, SharePrizeGalleryActivity.class);
        assertOpens(activity, R.id.invitation_code_input, InvitationCodeInputActivity.class);
        assertOpens(activity, R.id.set_charge, SettingActivity.class);
        assertOpens(activity, R.id.set_manage, ManagerActivity.class);
        assertOpens(activity, R.id.set_other, OtherActivity.class);
        assertOpens(activity, R.id.set_help, HelpActivity.class);
        assertOpens(activity, R.id.set_advise, FeedbackActivity.class);
        assertOpens(activity, R.id.set_about, AboutActivity.class);
        activity.findViewById(R.id.set_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockIconOpensSettingsOnlyWhenPasswordSetAndSwitchOff() {
        SetActivity activity = start();
        Intent entry = click(activity, R.id.set_lock_icon);
        assertEquals(LockEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(0, entry.getIntExtra("from", -1));

        LockManager.getInstance().setPassword("2468");
        assertOpens(activity, R.id.set_lock_icon, LockSettingActivity.class);

        Pref.getSharedPreferences(null).edit().putBoolean("lock_switch", true).apply();
        assertOpens(activity, R.id.set_lock_icon, LockEntryActivity.class);
    }

    /**
     * getDrawable returns a new instance on each call, so the row's image is matched through the
     * shared constant state instead of by reference.
     */
    private static boolean showsImage(CommonListRow1 row, int drawableId) {
        Drawable expected = row.getResources().getDrawable(drawableId);
        return row.getImageRight().getDrawable().getConstantState() == expected.getConstantState();
    }

    @Test
    public void badgesClearAfterTheirRowIsOpened() {
        SetActivity activity = start();
        CommonListRow1 share = (CommonListRow1) activity.findViewById(R.id.share_prize_gallery);
        CommonListRow1 invite = (CommonListRow1) activity.findViewById(R.id.invitation_code_input);
        CommonListRow1 noAd = (CommonListRow1) activity.findViewById(R.id.set_no_ad);
        assertTrue(showsImage(share, R.drawable.update_new));
        assertTrue(showsImage(invite, R.drawable.update_new));
        assertTrue(showsImage(noAd, R.drawable.update_new));

        share.performClick();
        noAd.performClick();
        controller.pause().resume();
        assertTrue(showsImage(share, R.drawable.common_icon15));
        assertTrue(showsImage(noAd, R.drawable.common_icon15));
        assertTrue(showsImage(invite, R.drawable.update_new));
    }

    @Test
    public void noAdRowShowsTheExpiryOnlyWhileTheServiceIsActive() {
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms, so the no-ad service ends three days from now and
        // the status shows the formatted date followed by the expiry suffix.
        long end = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        Pref.getDefaultSharedPreferences().edit().putBoolean("set_no_ad_service", false)
                .putLong("no_ad_end_time", end).apply();
        SetActivity activity = start();
        CommonListRow1 noAd = (CommonListRow1) activity.findViewById(R.id.set_no_ad);
        assertEquals(PrefsHelper.formatDate(end) + activity.getString(R.string.no_ad_expiry),
                noAd.getStatusView().getText().toString());
        assertEquals(View.VISIBLE, noAd.getStatusView().getVisibility());

        // Moving the end back four days puts it one day in the past, so after the resume the
        // status view is hidden.
        Pref.getDefaultSharedPreferences().edit().putLong("no_ad_end_time", end - 4 * 24 * 3600 * 1000L).apply();
        controller.pause().resume();
        assertEquals(View.GONE, noAd.getStatusView().getVisibility());
    }

    @Test
    public void chargeRowShowsItsStatusAndHidesWhenRestricted() {
        Pref.getDefaultSharedPreferences().edit().putInt("charge_startup_value", 3).apply();
        SetActivity activity = start();
        CommonListRow1 charge = (CommonListRow1) activity.findViewById(R.id.set_charge);
        assertEquals(View.VISIBLE, charge.getVisibility());
        assertEquals(activity.getString(R.string.charge_startup_value), charge.getStatusView().getText().toString());

        Pref.getDefaultSharedPreferences().edit().putInt("charge_startup_value", 2)
                .putBoolean("charge_restricted", true).apply();
        controller.pause().resume();
        assertEquals(activity.getString(R.string.charge_startup_not_value), charge.getStatusView().getText().toString());
        assertEquals(View.GONE, charge.getVisibility());
    }

    @Test
    public void sixthTapOnTheVersionRowTurnsTheDebugLogOn() {
        SetActivity activity = start();
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.set_cur_version).performClick();
        }
        assertFalse(Pref.getDefaultSharedPreferences().getBoolean("debug_log_enabled", false));
        activity.findViewById(R.id.set_cur_version).performClick();
        assertTrue(Pref.getDefaultSharedPreferences().getBoolean("debug_log_enabled", false));
    }
}
