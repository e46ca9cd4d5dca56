/*
 * Shows two full-screen overlay windows added directly to WindowManager with the application
 * context, rather than as activities. showSharePopup shows the plugin's icon and label. Back or
 * refuse increases the dismiss count, while OK increases the share count, closes the popup and
 * opens showShareDialog. That second window offers four share targets. Each target closes the
 * window, shares the generated image or falls back to text, records the share time and reports a
 * stats event.
 */
package com.qihoo.magic.xposed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.morgoo.droidplugin.hook.NativeHookFactory;
import com.qihoo.magic.DockerApplication;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.sdk.report.AbTestTag;
import com.qihoo360.mobilesafe.ui.common.layout.CommonBottomBar2;

import java.io.File;
import java.util.HashMap;

import magic.StatsReporter;

public class XposedShareDialog {

    /**
     * Does nothing when the package info, or the icon from it, cannot be loaded, so no window is
     * added.
     */
    public static void showSharePopup(final String pkgName) {
        final Context context = DockerApplication.getAppContext();
        Drawable icon = null;
        String label = null;
        PackageInfo pkgInfo = MSDocker.pluginManager().getPackageInfo(pkgName, 0, 0);
        if (pkgInfo != null && pkgInfo.applicationInfo != null) {
            icon = pkgInfo.applicationInfo.loadIcon(context.getPackageManager());
            label = pkgInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
        if (icon != null) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 将布局转换成View对象
            final View shareTipView = inflater.inflate(R.layout.xposed_dlg_share_tip, null);
            ImageView iv = (ImageView) shareTipView.findViewById(R.id.iv_icon);
            iv.setImageDrawable(icon);
            TextView tv = (TextView) shareTipView.findViewById(R.id.tv_name);
            tv.setText(label);

            // Making the view focusable in touch mode lets the overlay receive key events, so Back
            // reaches the OnKeyListener.
            shareTipView.setFocusableInTouchMode(true);
            shareTipView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back counts as a dismissal, the same as the refuse button. The event
                        // value prefixes the package with the bucket, for example
                        // "AbTest.A:com.example".
                        XposedShareManager.setDissCount(XposedShareManager.getDissCount() + 1);
                        HashMap<String, String> eventData = new HashMap<>();
                        if (XposedAbTest.getAbTestTag(context) == AbTestTag.A) {
                            eventData.put("pkg_name", "AbTest.A:" + pkgName);
                        } else {
                            eventData.put("pkg_name", "AbTest.B:" + pkgName);
                        }
                        StatsReporter.onEvent("xp_click_diss_btn_in_dialog", eventData);
                        // Removing the view is the only way the overlay closes, and every exit
                        // path removes the same view it added.
                        wm.removeView(shareTipView);
                        return true;
                    }
                    return false;
                }
            });
            final CommonBottomBar2 bottomBar = (CommonBottomBar2) shareTipView.findViewById(R.id.common_btn_bar);
            bottomBar.getButtonOK().setText(R.string.xposed_share_right_now);
            bottomBar.getButtonOK().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Counts a share as soon as OK is tapped, before the user picks any target in
                    // the second window.
                    XposedShareManager.setShareCount(XposedShareManager.getShareCount() + 1);
                    // 插件分享按钮
                    // 跳转到第二个对话框内
                    wm.removeView(shareTipView);
                    // The popup is removed before the second window is added, so the two overlays
                    // never stack.
                    showShareDialog(context, pkgName);
                    HashMap<String, String> eventData = new HashMap<>();
                    if (XposedAbTest.getAbTestTag(context) == AbTestTag.A) {
                        eventData.put("pkg_name", "AbTest.A:" + pkgName);
                    } else {
                        eventData.put("pkg_name", "AbTest.B:" + pkgName);
                    }
                    StatsReporter.onEvent("xp_click_share_btn_in_dialog", eventData);
                }
            });
            bottomBar.getButtonCancel().setText(R.string.xposed_refuse);
            bottomBar.getButtonCancel().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    XposedShareManager.setDissCount(XposedShareManager.getDissCount() + 1);
                    HashMap<String, String> eventData = new HashMap<>();
                    if (XposedAbTest.getAbTestTag(context) == AbTestTag.A) {
                        eventData.put("pkg_name", "AbTest.A:" + pkgName);
                    } else {
                        eventData.put("pkg_name", "AbTest.B:" + pkgName);
                    }
                    StatsReporter.onEvent("xp_click_diss_btn_in_dialog", eventData);
                    // The refuse path updates the same dismiss counter as Back. XposedShareManager
                    // stops prompting once either counter reaches 3.
                    wm.removeView(shareTipView);
                }
            });

            // Below KitKat the window uses the system-alert type, otherwise the toast type.
            // MATCH_PARENT on both sides fills the screen, and RGBA_8888 keeps the background
            // transparent.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // 设置window type
            params.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : WindowManager.LayoutParams.TYPE_TOAST;
            params.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            wm.addView(shareTipView, params);
        }
    }

    /**
     * Builds the share screen for one plugin. Every close path, the close icon included, removes
     * shareDialogView; only the share targets record a share time.
     */
    private static void showShareDialog(final Context context, final String loadedPluginPackage) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 将布局转换成View对象
        final View shareDialogView = inflater.inflate(R.layout.activity_xposed_share, null);
        shareDialogView.setFocusableInTouchMode(true);
        shareDialogView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    wm.removeView(shareDialogView);
                    return true;
                }
                return false;
            }
        });
        shareDialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wm.removeView(shareDialogView);
            }
        });
        // The share image is created once when the dialog opens and shared by all four buttons; an
        // empty path falls back to the share text.
        final String imagePath = XposedPluginManager.createShareImage(context, loadedPluginPackage);
        if (!TextUtils.isEmpty(imagePath)) {
            ((ImageView) shareDialogView.findViewById(R.id.iv_plugin)).setImageURI(Uri.fromFile(new File(imagePath)));
        }
        shareDialogView.findViewById(R.id.layout_share_to_session).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wm.removeView(shareDialogView);
                // The text is fetched at click time. It is sent alone when there is no image and
                // is also used as the caption for timeline image shares.
                String text = XposedPluginManager.getShareText(loadedPluginPackage);
                if (!TextUtils.isEmpty(imagePath)) {
                    // 分享图片：
                    XposedPluginManager.shareImageToWeixinUi(context, imagePath);
                } else if (!TextUtils.isEmpty(text)) {
                    XposedPluginManager.shareTextToWeixinUi(context, text);
                }
                // Records the per-package share time whether or not anything was sent. isShared
                // reads it, so findPackageToShare no longer offers this plugin.
                XposedShareManager.recordShareTime(loadedPluginPackage);
                HashMap<String, String> eventData = new HashMap<>();

                // The event value is the target label joined to the package, such as
                // "wx_session:com.example".
                eventData.put("share_path_and_pkg_name", "wx_session:" + loadedPluginPackage);
                StatsReporter.onEvent("xp_share_plugin", eventData);
            }
        });
        shareDialogView.findViewById(R.id.layout_share_to_timeline).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wm.removeView(shareDialogView);
                String text = XposedPluginManager.getShareText(loadedPluginPackage);
                if (!TextUtils.isEmpty(imagePath)) {
                    // Unlike the session target, the timeline image share passes the text along as
                    // a caption.
                    XposedPluginManager.shareImageToTimelineUi(context, imagePath, text);
                } else if (!TextUtils.isEmpty(text)) {
                    XposedPluginManager.shareTextToTimelineUi(context, text);
                }
                XposedShareManager.recordShareTime(loadedPluginPackage);
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("share_path_and_pkg_name", "wx_timeline:" + loadedPluginPackage);
                StatsReporter.onEvent("xp_share_plugin", eventData);
            }
        });
        shareDialogView.findViewById(R.id.layout_share_to_dual_app_session).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wm.removeView(shareDialogView);
                String text = XposedPluginManager.getShareText(loadedPluginPackage);
                if (!TextUtils.isEmpty(imagePath)) {
                    // 分享图片：
                    XposedPluginManager.shareImageToWeixinSession(context, NativeHookFactory.nativeReplacePathBackward(imagePath));
                } else if (!TextUtils.isEmpty(text)) {
                    // For the dual-app targets, the image path first goes through
                    // nativeReplacePathBackward, while the two Ui targets receive imagePath
                    // unchanged.
                    XposedPluginManager.shareTextToSession(context, text);
                }
                // Only the two dual-app targets turn on the hook through XposedPluginManager2; the
                // two Ui targets leave it as it is.
                XposedPluginManager2.getInstance().setHookEnabled(true);
                XposedShareManager.recordShareTime(loadedPluginPackage);
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("share_path_and_pkg_name", "dual_wx_session:" + loadedPluginPackage);
                StatsReporter.onEvent("xp_share_plugin", eventData);
            }
        });
        shareDialogView.findViewById(R.id.layout_share_to_dual_app_timeline).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wm.removeView(shareDialogView);
                String text = XposedPluginManager.getShareText(loadedPluginPackage);
                if (!TextUtils.isEmpty(imagePath)) {
                    // 分享图片：
                    XposedPluginManager.shareImageToTimeline(context, NativeHookFactory.nativeReplacePathBackward(imagePath), text);
                } else if (!TextUtils.isEmpty(text)) {
                    XposedPluginManager.shareTextToTimeline(context, text);
                }
                // Same closing steps as the dual-app session target, with "dual_wx_timeline" as
                // the label in the event value.
                XposedPluginManager2.getInstance().setHookEnabled(true);
                XposedShareManager.recordShareTime(loadedPluginPackage);
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("share_path_and_pkg_name", "dual_wx_timeline:" + loadedPluginPackage);
                StatsReporter.onEvent("xp_share_plugin", eventData);
            }
        });
        // Uses the same window type, transparency and full-screen size as the popup.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置window type
        params.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                : WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        wm.addView(shareDialogView, params);
    }
}
