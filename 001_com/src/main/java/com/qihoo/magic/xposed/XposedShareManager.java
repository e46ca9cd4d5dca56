/*
 * Decides when to prompt a share for a loaded plugin inside WeChat and triggers the prompt through
 * a broadcast. The activity callbacks post a delayed message on delayHandler, which after 2000 ms
 * sends a broadcast limited to this app's package. shareReceiver turns that broadcast into the
 * popup overlay or the tip activity. Counts and timestamps are kept in the "sp_xp_plugins_share"
 * preferences: share and dismiss counts, per-package share time, last prompt time and per-package
 * load count. findPackageToShare reads them to pick a package to prompt for, or returns null.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;
import com.qihoo.sdk.report.AbTestTag;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.List;

public class XposedShareManager {

    /**
     * When true, the receiver ignores the next matching broadcast. It resets the flag after each
     * one, so a single setSkipBroadcast(true) suppresses exactly one prompt.
     */
    private boolean skipBroadcast = false;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the instance must
     * be created on a thread that has one. For message 2, arg1 is the share_ui value and obj is
     * the package name.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    sendShareBroadcast(msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_ipc_share_between_dualapp_whith_mainui".equals(intent.getAction())) {
                if (!skipBroadcast) {
                    String pkgName = intent.getStringExtra("pkg_name");
                    // A missing extra defaults to 2, which shows the popup overlay; 1 opens the tip
                    // dialog screen, in a new task as it is started from a receiver.
                    int shareUi = intent.getIntExtra("share_ui", 2);
                    if (!TextUtils.isEmpty(pkgName)) {
                        if (shareUi == 2) {
                            XposedShareDialog.showSharePopup(pkgName);
                        } else {
                            context.startActivity(new Intent(context, XposedShareTipDlgActivity.class)
                                    .putExtra("pkg_name", pkgName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                }
                // The reset runs for every matching broadcast, whether it was skipped or shown.
                skipBroadcast = false;
            }
        }
    };

    /**
     * Order sets priority in findPackageToShare, where the first qualifying entry wins.
     */
    public static List<String> packageWhitelist = new ArrayList<>();

    static {
        packageWhitelist.add("com.fkzhang.wechatxposed");
        packageWhitelist.add("com.swift.mmredpackethelper");
        packageWhitelist.add("com.tony.mmwallethelper");
    }

    public void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_ipc_share_between_dualapp_whith_mainui");
        // On Android 13 and later the receiver is registered as not exported. sendShareBroadcast
        // also limits delivery to this app with setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DockerApplication.getAppContext().registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            DockerApplication.getAppContext().registerReceiver(shareReceiver, filter);
        }
    }

    /**
     * In bucket A, when a logged-in WeChat resumes LauncherUI, the last prompt time is recorded
     * and a popup (share_ui 2) is scheduled 2 s later. Resuming any other WeChat activity cancels
     * a pending message, so leaving LauncherUI within 2 s drops the prompt.
     */
    public void onActivityResume(Activity activity, String loadedPluginPackage) {
        String pkgName = activity.getPackageName();
        String actName = activity.getClass().getName();
        if ("com.tencent.mm".equals(pkgName)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // The login flag comes from the activity's default shared preferences. If the flag is
            // absent, it reads as logged out and nothing happens.
            if (pref.getBoolean("isLogin", false)) {
                if (!TextUtils.isEmpty(loadedPluginPackage)) {
                    if ("com.tencent.mm.ui.LauncherUI".equals(actName)) {
                        AbTestTag abTestTag = XposedAbTest.getAbTestTag(activity);
                        if (abTestTag == AbTestTag.A) {
                            recordLastShareTime();
                            delayHandler.removeMessages(2);
                            // obtainMessage(what, arg1, arg2, obj) gives arg1 2, which
                            // handleMessage passes on as share_ui.
                            Message delayMsg = delayHandler.obtainMessage(2, 2, 2, loadedPluginPackage);
                            delayHandler.sendMessageDelayed(delayMsg, 2000);
                        }
                    } else {
                        delayHandler.removeMessages(2);
                    }
                }
            }
        }
    }

    /**
     * Schedules a popup for AppBrandUI activities when the given plugin is loaded and the launch
     * config's appId matches one fixed value, whatever the bucket. In bucket B, starting
     * LauncherUI schedules the tip activity (share_ui 1) instead.
     */
    public void onActivityStarted(Activity activity, String loadedPluginPackage) {
        String pkgName = activity.getPackageName();
        String actName = activity.getClass().getName();
        if ("com.tencent.mm".equals(pkgName)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            if (pref.getBoolean("isLogin", false)) {
                if (actName.startsWith("com.tencent.mm.plugin.appbrand.ui.AppBrandUI")
                        && "com.emily.mmjumphelper".equals(loadedPluginPackage)) {
                    Intent actInt = activity.getIntent();
                    if (actInt != null) {
                        Parcelable config = actInt.getParcelableExtra("key_appbrand_init_config");
                        if (config != null) {
                            // Reads appId from the parcelable launch config through
                            // ShareImageHelper.getFieldValue, since the field is reached by name.
                            String appId = (String) ShareImageHelper.getFieldValue(config, "appId");
                            if ("wx7c8d593b2c3a7703".equals(appId)) {
                                recordLastShareTime();
                                delayHandler.removeMessages(2);
                                Message delayMsg = delayHandler.obtainMessage(2, 2, 2, "com.emily.mmjumphelper");
                                delayHandler.sendMessageDelayed(delayMsg, 2000);
                            }
                        }
                    }
                } else if (actName.equals("com.tencent.mm.ui.LauncherUI")) {
                    if (!TextUtils.isEmpty(loadedPluginPackage)) {
                        AbTestTag abTestTag = XposedAbTest.getAbTestTag(activity);
                        if (abTestTag == AbTestTag.B) {
                            recordLastShareTime();
                            delayHandler.removeMessages(2);
                            delayHandler.sendMessageDelayed(delayHandler.obtainMessage(2, 1, 1, loadedPluginPackage),
                                    2000);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null unless the app is WeChat, both counts are under 3, and at least two whole days
     * have passed since the last prompt (0 means never). For example, 47 hours is 1 day, which
     * returns null, while 49 hours is 2 days and continues. The parameter skipBroadcast shadows
     * the field.
     */
    public String findPackageToShare(Activity activity, boolean skipBroadcast, ArrayList<String> loadedPackages) {
        String shareTarget = activity.getPackageName();
        if ("com.tencent.mm".equals(shareTarget)) {
            if (getShareCount() < 3 && getDissCount() < 3) {
                long lastShareTime = getLastShareTime();
                if (lastShareTime != 0) {
                    long now = System.currentTimeMillis();
                    long diff = now - lastShareTime;
                    long days =  diff / (24 * 60 * 60 * 1000);
                    if (days < 2) {
                        // 距上次提示不足2天则不再显示
                        return null;
                    }
                }
                if (!skipBroadcast) {
                    if (activity.getClass().getName().startsWith("com.tencent.mm.plugin.appbrand.ui.AppBrandUI")) {
                        // 对小程序做额外处理
                        if (!isShared("com.emily.mmjumphelper")) {
                            // When the parameter is false, an AppBrandUI activity first offers the
                            // jump-helper plugin if it has not been shared yet.
                            return "com.emily.mmjumphelper";
                        }
                    }
                }
                // Otherwise returns the first whitelisted package that is loaded, not yet shared,
                // and not load-allowed.
                for (int i = 0; i < packageWhitelist.size(); i++) {
                    if (loadedPackages.contains(packageWhitelist.get(i))) {
                        // 寻找到了插件
                        if (!isShared(packageWhitelist.get(i))) {
                            // A plugin is not load-allowed once its load count has reached 2, so
                            // only plugins loaded at least twice are offered.
                            if (!isLoadAllowed(packageWhitelist.get(i))) {
                                return packageWhitelist.get(i);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setSkipBroadcast(boolean skip) {
        skipBroadcast = skip;
    }

    /**
     * from becomes the share_ui extra that shareReceiver uses to choose between the popup (2) and
     * the tip activity.
     */
    private void sendShareBroadcast(int from, String pkgName) {
        // 广播通知分享此插件
        Intent intent = new Intent("action_ipc_share_between_dualapp_whith_mainui");
        intent.putExtra("share_ui", from);
        intent.putExtra("pkg_name", pkgName);
        intent.setPackage(DockerApplication.getAppContext().getPackageName());
        DockerApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * commit writes synchronously. Callers read the count, add one and write it back, so the
     * update is not atomic.
     */
    public static void setShareCount(int count) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("sp_xp_plugins_share").edit();
        if (editor != null) {
            editor.putInt("share_count", count);
            editor.commit();
        }
    }

    public static int getShareCount() {
        SharedPreferences sp = Pref.getSharedPreferences("sp_xp_plugins_share");
        if (sp != null) {
            return sp.getInt("share_count", 0);
        }
        return 0;
    }

    public static void setDissCount(int count) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("sp_xp_plugins_share").edit();
        if (editor != null) {
            editor.putInt("diss_count", count);
            editor.commit();
        }
    }

    public static int getDissCount() {
        SharedPreferences sp = Pref.getSharedPreferences("sp_xp_plugins_share");
        if (sp != null) {
            return sp.getInt("diss_count", 0);
        }
        return 0;
    }

    /**
     * Stores the current time under the package name plus "_share_time". An empty package stores
     * nothing.
     */
    public static void recordShareTime(String loadedPluginPackage) {
        if (!TextUtils.isEmpty(loadedPluginPackage)) {
            SharedPreferences.Editor editor = Pref.getSharedPreferences("sp_xp_plugins_share").edit();
            if (editor != null) {
                long now = System.currentTimeMillis();
                editor.putLong(loadedPluginPackage + "_share_time", now);
                editor.commit();
            }
        }
    }

    /**
     * Any nonzero stored time counts as shared, and it never expires.
     */
    private boolean isShared(String loadedPluginPackage) {
        long shareTime = 0;
        if (!TextUtils.isEmpty(loadedPluginPackage)) {
            SharedPreferences sp = Pref.getSharedPreferences("sp_xp_plugins_share");
            if (sp != null) {
                shareTime = sp.getLong(loadedPluginPackage + "_share_time", 0);
            }
        }
        return shareTime != 0;
    }

    /**
     * Both the activity callbacks and findPackageToShare use this timestamp for the two-day gap
     * between prompts.
     */
    public static void recordLastShareTime() {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("sp_xp_plugins_share").edit();
        if (editor != null) {
            editor.putLong("last_share_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    private long getLastShareTime() {
        SharedPreferences sp = Pref.getSharedPreferences("sp_xp_plugins_share");
        if (sp != null) {
            return sp.getLong("last_share_time", 0);
        }
        return 0;
    }

    /**
     * Raises each package's "_load" count by one, stopping at 2, and commits after each write.
     * infos must not be null.
     */
    public static void recordLoadCount(List<PackageInfo> infos) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("sp_xp_plugins_share").edit();
        if (editor != null) {
            for (int i = 0; i < infos.size(); i++) {
                int count = getLoadCount(infos.get(i).packageName);
                if (count < 2) {
                    editor.putInt(infos.get(i).packageName + "_load", count + 1);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Stays true only while the package's load count is 0 or 1. A package never recorded reads as
     * 0.
     */
    public static boolean isLoadAllowed(String packageName) {
        return getLoadCount(packageName) < 2;
    }

    private static int getLoadCount(String name) {
        SharedPreferences sp = Pref.getSharedPreferences("sp_xp_plugins_share");
        if (sp != null) {
            return sp.getInt(name + "_load", 0);
        }
        return 0;
    }
}
