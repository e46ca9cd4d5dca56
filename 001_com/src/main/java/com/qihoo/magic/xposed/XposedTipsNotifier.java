/*
 * Shows a one-time tip about two known Xposed helper packages once the cloned WeChat reaches its
 * main screen. In the WeChat process, filterUnmarkedPackages keeps the helpers not yet recorded in
 * the "sp_xp_plugins_tips" store, and scheduleTipsOnLaunch posts a delayed message. When that
 * message runs, sendTipsBroadcast records each package and broadcasts the list inside this app's
 * own package, where tipReceiver (after registerTipReceiver) turns it into text for TipsHelper.
 * The preference store is the only state kept across calls.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;

import magic.TipsHelper;

public class XposedTipsNotifier {
    /**
     * Built with no Looper argument, this Handler binds to the Looper of the thread that creates
     * the notifier, so that thread must have one; the delayed sends run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_TIPS_BROADCAST:
                    sendTipsBroadcast((ArrayList<String>) msg.obj);
                    break;
            }
        }
    };
    private BroadcastReceiver tipReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_ipc_tips_between_dualapp_whith_mainui".equals(intent.getAction())) {
                ArrayList<String> tipPkgNames = intent
                        .getStringArrayListExtra("pkg_names");
                if (tipPkgNames != null) {
                    // With both packages listed, the text is the jump-helper string, a blank line,
                    // then the other helper's string; with only one, just its string; with
                    // neither, it stays empty and no tip is shown.
                    String content = "";
                    if (tipPkgNames.contains("com.emily.mmjumphelper")) {
                        content = DockerApplication.getAppContext().getString(R.string.xposed_jump_helper);
                    }
                    if (tipPkgNames.contains("com.fkzhang.wechatxposed")) {
                        if (content.length() > 0) {
                            content += "\n\n" + DockerApplication.getAppContext().getString(R.string.xposed_weix_helper);
                        } else {
                            content = DockerApplication.getAppContext().getString(R.string.xposed_weix_helper);
                        }
                    }
                    if (!TextUtils.isEmpty(content)) {
                        TipsHelper.showTips(content);
                    }
                }
            }
        }

    };

    private static final int MSG_SEND_TIPS_BROADCAST = 1;

    /**
     * 注册接受Tips通知广播
     */
    public void registerTipReceiver() {
        IntentFilter tipFilter = new IntentFilter();
        tipFilter.addAction("action_ipc_tips_between_dualapp_whith_mainui");
        DockerApplication.getAppContext().registerReceiver(tipReceiver, tipFilter);
    }

    /**
    * 启动首页LauncherUI / AppBrandWhatsNewUI 延时发送广播提示
    */
    public void scheduleTipsOnLaunch(Activity activity, ArrayList<String> pkgNeedShowTips) {
        String activityPkgName = activity.getPackageName();
        String activityClassName = activity.getClass().getName();
        // All three must hold: the activity is WeChat's, WeChat's default preferences have
        // "isLogin" set to true, and the list is not empty.
        if ("com.tencent.mm".equals(activityPkgName)
                && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isLogin", false) // 标识当前微信账号登录
                && pkgNeedShowTips.size() > 0) {
            if ("com.tencent.mm.ui.LauncherUI".equals(activityClassName)) {
                // 延时发送广播
                handler.removeMessages(MSG_SEND_TIPS_BROADCAST);
                // Removing first keeps at most one pending send, so reopening LauncherUI within
                // 3000 ms restarts the delay with the newest list.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_SEND_TIPS_BROADCAST, pkgNeedShowTips), 3000);
            } else if ("com.tencent.mm.plugin.appbrand.whatsnew.AppBrandWhatsNewUI".equals(activityClassName)) {

                // Packages are marked only when the message runs, so a send cancelled here leaves
                // them unmarked and they are offered again on a later launch.
                handler.removeMessages(MSG_SEND_TIPS_BROADCAST);
            }
        }
    }

    /**
    * 过滤出还没提示过的插件应用，即{@code #isTipShown(String pkgName)}不为true
    */
    public ArrayList<String> filterUnmarkedPackages(Activity activity, ArrayList<String> pkgNameList) {
        String activityPkgName = activity.getPackageName();
        ArrayList<String> pkgNeedShowTips = new ArrayList<String>();
        // Other processes get an empty list. The loop runs backwards, so the result comes out in
        // reverse order: [wechatxposed, other, mmjumphelper] with neither marked gives
        // [mmjumphelper, wechatxposed].
        if ("com.tencent.mm".equals(activityPkgName)) {
            for (int i = pkgNameList.size() - 1; i >= 0; i--) {
                if (("com.emily.mmjumphelper".equals(pkgNameList.get(i))
                        || "com.fkzhang.wechatxposed".equals(pkgNameList.get(i)))
                        && !isTipShown(pkgNameList.get(i))) {
                    pkgNeedShowTips.add(pkgNameList.get(i));
                }
            }
        }
        return pkgNeedShowTips;
    }

    /**
     * 发送“微信”Tip的通知广播
     */
    private void sendTipsBroadcast(ArrayList<String> pkgNames) {

        // Each package is marked before the broadcast goes out, so it counts as shown from this
        // point.
        for (int i = 0; i < pkgNames.size(); i++) {
            markTipShown(pkgNames.get(i));
        }
        Intent tipIntent = new Intent("action_ipc_tips_between_dualapp_whith_mainui");
        tipIntent.putExtra("pkg_names", pkgNames);
        // setPackage keeps the broadcast inside this app's own package, where tipReceiver listens.
        tipIntent.setPackage(DockerApplication.getAppContext().getPackageName());
        DockerApplication.getAppContext().sendBroadcast(tipIntent);
    }

    /**
     * 标记程序是否已有在微信LauncherUI提示过tips
     * @param pkgName 程序的包名
     */
    private void markTipShown(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            SharedPreferences prefs = Pref.getSharedPreferences("sp_xp_plugins_tips");
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean(pkgName, true);
                editor.commit();
            }
        }
    }

    /**
     * A null or empty name, or a null store, yields false, so such packages count as not yet
     * shown.
     */
    private boolean isTipShown(String pkgName) {
        boolean isTipShown = false;
        if (!TextUtils.isEmpty(pkgName)) {
            SharedPreferences prefs = Pref.getSharedPreferences("sp_xp_plugins_tips");
            if (prefs != null) {
                isTipShown = prefs.getBoolean(pkgName, false);
            }
        }
        return isTipShown;
    }

}
