/*
 * Settings screen whose rows open other screens and show badges and status text. initViews binds
 * each row and routes its clicks to onClick, which switches on the view id to launch an activity,
 * report a stats event or clear a one-time badge flag. Each onResume runs refreshStatus and then
 * refreshChargeStatus, redrawing badges and status from shared preferences, the update checker and
 * feature configs; the second call relies on the first having looked up chargeRow. The badge flags
 * written in onClick are the ones refreshStatus reads, so opening a row removes its badge on the
 * next resume.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.qihoo360.mobilesafe.ui.common.checkbox.CommonCheckBox;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRow1;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRowSwitcher;

import magic.BaseActivity;
import magic.ChargeConfig;
import magic.ChargeRestriction;
import magic.ChargeStartupHelper;
import magic.DebugLogHelper;
import magic.LockManager;
import magic.NoAdConfig;
import magic.PackageHelper;
import magic.PluginLauncher;
import magic.PrefsHelper;
import magic.StatsReporter;
import magic.UpdateChecker;

public class SetActivity extends BaseActivity implements View.OnClickListener,
        CommonCheckBox.OnCheckChangedListener {
    private static final String TAG = SetActivity.class.getSimpleName();
    /**
     * Counts clicks on the version row; onClick compares it before incrementing and onCheckChanged
     * resets it to 0.
     */
    private int clickCount = 0;

    CommonListRow1 aboutRow = null;
    CommonListRow1 noAdRow = null;
    CommonListRow1 currentVersionRow = null;
    CommonListRow1 chargeRow = null;
    CommonListRowSwitcher logSwitch = null;
    CommonListRow1 manageRow = null;
    CommonListRow1 sharePrizeGalleryRow = null;
    CommonListRow1 invitationCodeRow = null;
    CommonListRow1 shortcutRow = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
        refreshChargeStatus();
    }

    /**
     * Must run before refreshStatus, which dereferences the rows found here.
     */
    private void initViews() {

        shortcutRow = (CommonListRow1) findViewById(R.id.set_shortcut);
        shortcutRow.setOnClickListener(this);

        noAdRow = (CommonListRow1) findViewById(R.id.set_no_ad);
        noAdRow.setOnClickListener(this);

        manageRow = (CommonListRow1) findViewById(R.id.set_manage);
        manageRow.setOnClickListener(this);
        // The manage row's status text is set once here; refreshStatus never changes it.
        manageRow.setStatusText(R.string.set_task_manage_etc);

        aboutRow = (CommonListRow1) findViewById(R.id.set_about);
        logSwitch = (CommonListRowSwitcher) findViewById(R.id.set_log_switch);
        findViewById(R.id.set_back).setOnClickListener(this);
        findViewById(R.id.set_lock_icon).setOnClickListener(this);
        findViewById(R.id.set_disguise_icon).setOnClickListener(this);
        findViewById(R.id.set_other).setOnClickListener(this);

        currentVersionRow = (CommonListRow1) findViewById(R.id.set_cur_version);
        currentVersionRow.setOnClickListener(this);

        aboutRow.setVisibility(View.VISIBLE);
        aboutRow.setOnClickListener(this);
        findViewById(R.id.set_help).setOnClickListener(this);
        findViewById(R.id.set_advise).setOnClickListener(this);
        currentVersionRow.setVisibility(View.GONE);

        sharePrizeGalleryRow = (CommonListRow1) findViewById(R.id.share_prize_gallery);
        sharePrizeGalleryRow.setOnClickListener(this);

        invitationCodeRow = (CommonListRow1) findViewById(R.id.invitation_code_input);
        invitationCodeRow.setOnClickListener(this);
    }

    /**
     * Each badge flag is read with a default of true, so a row shows the new badge until its click
     * writes false.
     */
    private void refreshStatus() {
        final SharedPreferences pref = Pref.getDefaultSharedPreferences();
        boolean shareNew = pref.getBoolean("share_activity_new", true);
        sharePrizeGalleryRow.setImageRight(shareNew ? R.drawable.update_new : R.drawable.common_icon15);

        boolean inviteNew = pref.getBoolean("input_invitation_new", true);
        invitationCodeRow.setImageRight(inviteNew ? R.drawable.update_new : R.drawable.common_icon15);

        if (UpdateChecker.hasNewVersion()) {
            aboutRow.setImageRight(R.drawable.update_new);
        } else {
            aboutRow.setImageRight(R.drawable.common_icon15);
        }

        // chargeRow is looked up here rather than in initViews, which is why refreshChargeStatus
        // must run after this method.
        chargeRow = (CommonListRow1) findViewById(R.id.set_charge);
        chargeRow.setSummaryText(R.string.charge_summary);
        if (ChargeConfig.getInstance().isChargeEnabled()) {
            chargeRow.setVisibility(View.VISIBLE);
        } else {
            chargeRow.setVisibility(View.GONE);
        }
        chargeRow.setOnClickListener(this);

        // The log switch is hidden on every refresh, including the one right after debug logging
        // is enabled.
        logSwitch.setVisibility(View.GONE);

        if (!NoAdConfig.isAvailable()) {
            noAdRow.setVisibility(View.GONE);
        } else {
            // set_no_ad_service stays true until openEmbedList writes false; until then the row
            // shows the new badge instead of service status.
            if(pref.getBoolean("set_no_ad_service", true)){
                noAdRow.setImageRight(R.drawable.update_new);
            }else {
                noAdRow.setImageRight(R.drawable.common_icon15);
                if (PluginLauncher.getInstance().isNoAdServiceActive()) {
                    long endTime = Pref.getDefaultSharedPreferences().getLong("no_ad_end_time", 0);
                    // With a stored end time the text is the formatted date followed by the expiry
                    // string; with 0 the status text is set to null.
                    String endStr = endTime > 0 ? String.format("%s%s", PrefsHelper.formatDate(endTime), getString(R.string.no_ad_expiry)) : null;
                    noAdRow.setStatusText(endStr);
                } else {
                    noAdRow.getStatusView().setVisibility(View.GONE);
                }
            }
        }

    }

    private void openLockEntry(Activity activity) {
        Intent intent = new Intent(activity, LockEntryActivity.class);
        intent.putExtra("from", 0);
        startActivity(intent);
    }

    private void openLockSettings(Activity activity) {
        Intent intent = new Intent(activity, LockSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_back: {
                finish();
            }
            break;

            case R.id.set_lock_icon: {
                // lock_switch is read from Pref.getSharedPreferences(null) with a default of
                // false. With a password set and lock_switch false the lock settings screen opens;
                // otherwise, including when no password exists, the lock entry screen opens.
                boolean hasOpenedLockPin = Pref.getSharedPreferences(null)
                        .getBoolean("lock_switch", false);
                if (LockManager.getInstance().isPasswordSet() && !hasOpenedLockPin) {
                    openLockSettings(this);
                } else {
                    openLockEntry(this);
                }
            }
            break;

            case R.id.set_disguise_icon: {
                Intent intent = new Intent(this, DisguiseIconActivity.class);
                // Passes the names of packages returned by
                // PluginInstallHelper.getInstalledPackages under addedDataList.
                intent.putStringArrayListExtra("addedDataList",
                        PackageHelper.extractPackageNames(PluginInstallHelper.getInstalledPackages(this)));
                startActivity(intent);
            }
            break;

            case R.id.set_shortcut:
            {
                startActivity(new Intent(this, ShortcutAssistantActivity.class));
                StatsReporter.report("shortcut_repair_entry_click");
                break;
            }

            case R.id.set_no_ad:
            {
                openEmbedList();
                StatsReporter.report("magicno_ad_service_set");
                break;
            }

            case R.id.set_charge: {
                openChargeSettings();
                break;
            }

            case R.id.share_prize_gallery:
                startActivity(new Intent(this, SharePrizeGalleryActivity.class));
                // Clearing share_activity_new drops the new badge at the next refreshStatus, which
                // runs on resume.
                Pref.getDefaultSharedPreferences().edit()
                        .putBoolean("share_activity_new", false).apply();
                break;

            case R.id.invitation_code_input:
                startActivity(new Intent(this, InvitationCodeInputActivity.class));
                // Same badge-clearing pattern as the share row, using input_invitation_new.
                Pref.getDefaultSharedPreferences().edit()
                        .putBoolean("input_invitation_new", false).apply();
                break;

            case R.id.set_manage: {
                StatsReporter.report("click_set_manage");
                Intent intent = new Intent(this, ManagerActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.set_help: {
                StatsReporter.report("click_set_help");
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.set_advise: {
                startActivity(new Intent(this, FeedbackActivity.class));
            }
            break;

            case R.id.set_about: {
                StatsReporter.report("click_set_about");
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.set_other: {
                startActivity(new Intent(this, OtherActivity.class));
            }
            break;

            case R.id.set_cur_version: {
                // The post-increment compares the old value, so the sixth click (count 5) enables
                // debug logging. Later clicks push the count past 5 and never match again until
                // onCheckChanged resets it.
                if (clickCount++ == 5) {
                    DebugLogHelper.enable(this);
                    refreshStatus();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Opening the list also clears set_no_ad_service, so the next refreshStatus shows service
     * status instead of the new badge.
     */
    private void openEmbedList() {
        startActivity(new Intent(this, EmbedListActivity.class));
        Pref.getDefaultSharedPreferences().edit()
                .putBoolean("set_no_ad_service", false).apply();
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        switch (view.getId()) {
            // Flips debug logging, resets the version-row click counter so the six-click sequence
            // can fire again, and redraws the rows.
            case R.id.set_log_switch: {
                if (AppConfig.DEBUG) {
                    Log.i(TAG, "onCheckChanged");
                }
                DebugLogHelper.toggle();
                clickCount = 0;
                refreshStatus();
            }
            break;

            default:
                break;
        }

    }

    private void openChargeSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void refreshChargeStatus() {
        // Values above 2 select the charge_startup_value text; for example 3 does, while 0, 1 or 2
        // select charge_startup_not_value.
        int open_code = ChargeStartupHelper.getStartupValue(this);
        if (open_code > 2) {
            chargeRow.setStatusText(R.string.charge_startup_value);
        } else {
            chargeRow.setStatusText(R.string.charge_startup_not_value);
        }

        // Restriction is checked after refreshStatus set the row's visibility, so when restricted
        // the row is hidden even if charging is enabled.
        if (ChargeRestriction.isRestricted()) {
            chargeRow.setVisibility(View.GONE);
        }
    }
}
