package com.qihoo.magic.xposed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.magic.AppConfig;
import com.qihoo.magic.BrowserActivity;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.PluginInstallHelper;
import com.qihoo.magic.R;
import com.qihoo.magic.ui.PendingLaunchTask;
import com.qihoo.magic.xposed.XposedPluginManager2.PluginInfo;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.newssdk.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import magic.DownloadRequest;
import magic.DownloadTask;
import magic.MessageDialog;
import magic.PackageHelper;
import magic.PluginDownloader;
import magic.PrefsHelper;
import magic.StatsReporter;
import magic.AppLauncher;

@SuppressWarnings("deprecation")
public class XposedPluginManager {
    private final static boolean DEBUG = AppConfig.DEBUG;

    private static ConcurrentHashMap<String, String> downloadingPackages = new ConcurrentHashMap<String, String>();
    private static PendingLaunchTask pendingLaunchTask;
    private static boolean needsRestart;

    public static void downloadPlugin(final Activity activity,
            final PluginInfo pluginInfo, final TextView button, final View itemView,
            final boolean isDownload) {
        if (activity == null || pluginInfo == null) {
            return;
        }
        if(DEBUG){
            Log.d("xp", "downloadPlugin: ");
        }
        if (!NetworkUtil.isNetworkConnected(activity)) {
            final MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage(R.string.xposed_network_error);
            dialog.setTitleVisible(false);
            dialog.setPositiveButtonText(R.string.xposed_set_network);
            dialog.setPositiveButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!activity.isFinishing()) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("xp", "onClick: ", e);
                        }
                    }
                }
            });
            dialog.setNegativeButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!activity.isFinishing()) {
                dialog.show();
            }
            return;
        }
        final String pkgName = pluginInfo.pkgName;
        String appName = pluginInfo.appName;
        String url = pluginInfo.apkUrl;
        String versionName = pluginInfo.sign;
        String path = new File(getPluginApkPath(pkgName)).getParent();
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdir();
        }
        File file = new File(dir, pkgName + ".apk");
        if(file.exists()){
            //如果文件存在的话，先删除。
            file.delete();
        }
        DownloadRequest downloadRequest = new DownloadRequest(pkgName, file.getPath(),
                url, null, 0, 0L, null, null, appName, true, versionName);
        View.OnClickListener downloadStartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isFinishing() || button == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        button.setEnabled(false);
                        button.setText(R.string.xposed_downloading);
                    }
                });
            }
        };
        View.OnClickListener downloadFailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadingPackages.remove(pluginInfo.pkgName);
                if (activity.isFinishing() || button == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        button.setEnabled(true);
                        if (isDownload) {
                            button.setText(R.string.xposed_download);
                        } else {
                            button.setText(R.string.xposed_upgrade);
                        }
                    }
                });
            }
        };
        DownloadTask.DownloadProgressListener downloadProgressListener = new DownloadTask.DownloadProgressListener() {
            @Override
            public void onProgress(final long progress, final long total) {
                if (DEBUG) {
                    Log.i("xp", "progress:" + progress + "/" + total);
                }
                if (total > 0 && !activity.isFinishing() && button != null) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.d("xp", "" + e);
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            button.setEnabled(false);
                            button.setText(activity.getString(R.string.xposed_downloading) + "("
                                    + (progress * 100 / total) + "%)");
                        }
                    });
                }
                if (progress >= total && total > 0) {
                    Map<String, String> e = new HashMap<String, String>();
                    e.put("pkg_name", pluginInfo.pkgName);
                    StatsReporter.report("xp_plugin_download_success", e);
                    installPluginIfNeeded(getPluginApkPath(pluginInfo.pkgName),
                            new IPackageInstallCallback.Stub() {

                                @Override
                                public void onStarted(String packageName) {
                                    if (DEBUG) {
                                        Log.i("xp", "onStarted:" + packageName);
                                    }
                                    if (!activity.isFinishing() && button != null) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                button.setEnabled(false);
                                                button.setText(R.string.xposed_installing);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onProgress(String packageName, final int progress) {
                                    if (DEBUG) {
                                        Log.d("xp", "onProgress:" + packageName + "->" + progress);
                                    }
                                    if (!activity.isFinishing() && button != null) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (Exception e) {
                                            Log.d("xp", "" + e);
                                        }
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                button.setEnabled(false);
                                                button.setText(activity
                                                        .getString(R.string.xposed_installing) + "("
                                                        + progress + "%)");
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFinished(String packageName, boolean success) {
                                    if (DEBUG) {
                                        Log.i("xp", "onFinished:" + packageName + "->" + success);
                                    }
                                    downloadingPackages.remove(pluginInfo.pkgName);
                                    if (success) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("pkg_name", pluginInfo.pkgName);
                                        StatsReporter.report(
                                                "xp_plugin_start", params);
                                        pluginInfo.installed = true;
                                        XposedManager.getInstance().setPluginEnabled(pluginInfo.pkgName, true);

                                        needsRestart = false;
                                        boolean foundHostApp = false;
                                        if (pluginInfo.targetPkgNames != null) {
                                        	List<PackageInfo> infos = getUserLaunchableApps(DockerApplication.getAppContext());
                                            for (String pkg : pluginInfo.targetPkgNames) {
                                                if ("*".equals(pkg)) {
                                                    if (!TextUtils.isEmpty(findXposedHostPackage())) {
                                                        needsRestart = true;
                                                    } else if (infos.size() > 0) {
                                                        foundHostApp = true;
                                                    }
                                                } else {
                                                    if (PluginInstallHelper.getInstallType(DockerApplication.getAppContext(), pkg) == PluginInstallHelper.TYPE_IN_DOCKER) {
                                                        needsRestart = true;
                                                    } else if (isPackageInstalled(
                                                            DockerApplication.getAppContext(), pkg)) {
                                                        foundHostApp = true;
                                                    }
                                                }
                                            }
                                            for (int i = 0; i < pluginInfo.targetPkgNames.size(); i++) {
                                                final String targetAppPkg = pluginInfo.targetPkgNames.get(i);
                                                if ("*".equals(targetAppPkg)) {
                                                    forceStopAllPlugins();
                                                } else {
                                                     MSDocker.pluginManager().handleForceKill(targetAppPkg, true, true, 0);
                                                }
                                                if ("*".equals(targetAppPkg)) {
                                                    if (TextUtils.isEmpty(findXposedHostPackage())) {
                                                        String appPkg = "com.tencent.mm";
                                                      
                                                        if (infos.size() > 0) {
                                                            if (!isPackageInstalled(
                                                                    DockerApplication.getAppContext(),
                                                                    appPkg)) {
                                                                appPkg = infos.get(0).packageName;
                                                            }
                                                            PluginInstallHelper
                                                                    .installHostApp(
                                                                            DockerApplication
                                                                                    .getAppContext(),
                                                                            appPkg,
                                                                            new IPackageInstallCallback.Stub() {

                                                                                @Override
                                                                                public void onStarted(
                                                                                        String packageName) {
                                                                                }

                                                                                @Override
                                                                                public void onProgress(
                                                                                        String packageName,
                                                                                        int progress) {
                                                                                }

                                                                                @Override
                                                                                public void onFinished(
                                                                                        String packageName,
                                                                                        boolean success) {
                                                                                    if (success
                                                                                            && !needsRestart) {
                                                                                        needsRestart = true;

                                                                                        if (!activity
                                                                                                .isFinishing()) {
                                                                                            if (button != null) {
                                                                                                try {
                                                                                                    Thread.sleep(200);
                                                                                                } catch (Exception e) {
                                                                                                    Log.d("xp",
                                                                                                            ""
                                                                                                                    + e);
                                                                                                }
                                                                                                activity.runOnUiThread(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        button.setEnabled(true);
                                                                                                        itemView.setVisibility(View.GONE);
                                                                                                        launchOrPromptPlugin(
                                                                                                                activity,
                                                                                                                pluginInfo,
                                                                                                                false);
                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        } else {
                                                                                            Intent intent = new Intent(
                                                                                                    DockerApplication
                                                                                                            .getAppContext(),
                                                                                                    XposedNotificationActivity.class);
                                                                                            intent.putExtra(
                                                                                                    "pkg_name",
                                                                                                    pluginInfo.pkgName);
                                                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                            DockerApplication
                                                                                                    .getAppContext()
                                                                                                    .startActivity(
                                                                                                            intent);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });
                                                        }
                                                    }
                                                    continue;
                                                } else if (PluginInstallHelper.getInstallType(
                                                        DockerApplication.getAppContext(),
                                                        targetAppPkg) == PluginInstallHelper.TYPE_IN_DOCKER
                                                        || !isPackageInstalled(
                                                                DockerApplication.getAppContext(),
                                                                targetAppPkg)) {
                                                    continue;
                                                }
                                                PluginInstallHelper
                                                        .installHostApp(DockerApplication.getAppContext(),
                                                                targetAppPkg,
                                                                new IPackageInstallCallback.Stub() {
                                                                    @Override
                                                                    public void onStarted(
                                                                            String packageName) {
                                                                    }
                                                                    @Override
                                                                    public void onProgress(
                                                                            String packageName,
                                                                            int progress) {
                                                                    }
                                                                    @Override
                                                                    public void onFinished(
                                                                            String packageName,
                                                                            boolean success) {
                                                                        if (success
                                                                                && !needsRestart) {
                                                                            needsRestart = true;

                                                                            if (!activity
                                                                                    .isFinishing()) {
                                                                                if (button != null) {
                                                                                    try {
                                                                                        Thread.sleep(200);
                                                                                    } catch (Exception e) {
                                                                                        Log.d("xp",
                                                                                                ""
                                                                                                        + e);
                                                                                    }
                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            button.setEnabled(true);
                                                                                            itemView.setVisibility(View.GONE);
                                                                                            launchOrPromptPlugin(
                                                                                                    activity,
                                                                                                    pluginInfo,
                                                                                                    false);
                                                                                        }
                                                                                    });
                                                                                }
                                                                            } else {
                                                                                Intent intent = new Intent(
                                                                                        DockerApplication
                                                                                                .getAppContext(),
                                                                                        XposedNotificationActivity.class);
                                                                                intent.putExtra(
                                                                                        "pkg_name",
                                                                                        pluginInfo.pkgName);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                DockerApplication
                                                                                        .getAppContext()
                                                                                        .startActivity(
                                                                                                intent);
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                            }
                                        }
                                        if (needsRestart || !foundHostApp) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (Exception e) {
                                                Log.d("xp", "" + e);
                                            }
                                            if (!activity.isFinishing()) {
                                                if (button != null) {
                                                    activity.runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            button.setEnabled(true);
                                                            itemView.setVisibility(View.GONE);
                                                            launchOrPromptPlugin(activity,
                                                                    pluginInfo, false);
                                                        }
                                                    });
                                                }
                                            } else {
                                                Intent intent = new Intent(DockerApplication
                                                        .getAppContext(),
                                                        XposedNotificationActivity.class);
                                                intent.putExtra("pkg_name", pluginInfo.pkgName);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                DockerApplication.getAppContext()
                                                        .startActivity(intent);
                                            }
                                        }
                                    } else if (!activity.isFinishing() && button != null) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                button.setEnabled(true);
                                                if (isDownload) {
                                                    button.setText(R.string.xposed_download);
                                                } else {
                                                    button.setText(R.string.xposed_upgrade);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                } else if (progress == 0 && total == 0) {
                    downloadingPackages.remove(pluginInfo.pkgName);
                    if (!activity.isFinishing() && button != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                button.setEnabled(true);
                                if (isDownload) {
                                    button.setText(R.string.xposed_download);
                                } else {
                                    button.setText(R.string.xposed_upgrade);
                                }
                            }
                        });
                    }
                }
            }
        };
        downloadingPackages.put(pluginInfo.pkgName, pluginInfo.pkgName);
        PluginDownloader.startDownload(activity, downloadRequest, downloadStartListener, downloadFailListener,
                downloadProgressListener, true, false);
    }

    public static void installPlugin(Context context, final String pkg,
            final List<String> targetAppPkgs) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        PluginInstallHelper.installXposedPlugin(context, pkg, new IPackageInstallCallback.Stub() {
            @Override
            public void onStarted(final String packageName) {
                if (DEBUG) {
                    Log.i("xp", "onStarted:" + packageName);
                }
            }

            @Override
            public void onProgress(String packageName, final int progress) {
                if (DEBUG) {
                    Log.d("xp", "onProgress:" + packageName + "->" + progress);
                }
            }

            @Override
            public void onFinished(String packageName, boolean success) {
                if (DEBUG) {
                    Log.i("xp", "onFinished:" + packageName + "->" + success);
                }
                if (success) {
                    forceStopPlugins(pkg, targetAppPkgs);
                }
            }
        });
    }

    public static void installPluginIfNeeded(String path, IPackageInstallCallback callback) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            PackageInfo info = getArchivePackageInfo(DockerApplication.getAppContext(), path);
            if (info != null) {
                int installType = MSDocker.pluginManager().getInstallType(info.packageName, 0);
                if (installType == -1) {
                    // 安装到插件
                    PluginInstallHelper.installApk(DockerApplication.getAppContext(), path, callback);
                } else {
                    PackageInfo currentPluginInfo = MSDocker.pluginManager().getPackageInfo(info.packageName, 0,0);
                    if (installType == 2 && info.versionCode >= currentPluginInfo.versionCode) {
                    	MSDocker.pluginManager().installPackage(path, 2, callback, 0);
                    } else {
                        // installed another way, or newer: the download installs nothing
                        PluginInstallHelper.notifyFailed(callback, info.packageName);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("xp", "" + e);
            PluginInstallHelper.notifyFailed(callback, path);
        }
    }

    public static PackageInfo getArchivePackageInfo(Context context, String path) {
        PackageInfo info = null;
        try {
            if (context == null || TextUtils.isEmpty(path)) {

            } else {
                PackageManager pm = context.getPackageManager();
                info = pm.getPackageArchiveInfo(path, PackageManager.GET_CONFIGURATIONS);
            }
        } catch (Exception e) {
            Log.e("xp", " " + e);
        }
        return info;
    }

    public static void forceStopPlugins(String mainPkg, List<String> targetAppPkgs) {
        if (DEBUG) {
            Log.d("xp", "foreStopXposedPlugin: " + mainPkg);
        }
        // step 1 停止xposed 插件
        if (!TextUtils.isEmpty(mainPkg)) {
        	MSDocker.pluginManager().handleForceKill(mainPkg, true, true, 0);
        }
        if (targetAppPkgs == null) {
            return;
        }
        for (final String targetPkg : targetAppPkgs) {
            if ("*".equals(targetPkg)){
            	forceStopAllPlugins();
            }else{
            	if(DEBUG){
            		Log.d("xp", "foreStopXposedPlugin 1: " + targetPkg);
            	}
            	if(!TextUtils.isEmpty(mainPkg)){
            		MSDocker.pluginManager().handleForceKill(targetPkg, true, true, 0);
            	}
            }
        }
    }

    public static void onTargetUninstalled(String pkgName, List<String> targetPkgNames) {
        // the apps the removed plugin was loaded into restart without it
        forceStopPlugins(pkgName, targetPkgNames);
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(pkg)) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                isInstalled = true;
            } catch (Exception e) {
            }
        }
        return isInstalled;
    }

    public static String findXposedHostPackage() {
        try {
            List<PackageInfo> packageInfos = MSDocker.pluginManager().getInstalledPackages(
                    PackageManager.GET_META_DATA, 0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                ApplicationInfo app = packageInfo.applicationInfo;
                if (app.metaData != null && app.metaData.containsKey("xposedmodule")) {
                    continue;
                }
                if (MSDocker.pluginManager().getInstallType(packageInfo.packageName, 0) == 1) {
                    return packageInfo.packageName;
                }
            }
        } catch (Exception e) {
            Log.e("xp", "" + e);
        }
        return null;
    }

    private static void forceStopAllPlugins() {
        try {
            List<PackageInfo> packageInfos = MSDocker.pluginManager().getInstalledPackages(0, 0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if (MSDocker.pluginManager().getInstallType(packageInfo.packageName, 0) == 1) {
                    MSDocker.pluginManager().handleForceKill(packageInfo.packageName, true, true,0);
                }
            }
        } catch (Exception e) {
            Log.e("xp", "" + e);
        }
    }

    static void openPluginBrowser(Activity activity, PluginInfo pluginInfo) {
        if (activity == null || pluginInfo == null) {
            return;
        }
        int pluginStatus = 1;
        boolean uninstalled = !pluginInfo.installed
                && !downloadingPackages.containsKey(pluginInfo.pkgName);
        if (!uninstalled) {
            if (pluginInfo.needsUpdate) {
                pluginStatus = 2;
            } else {
                pluginStatus = 0;
            }
        }
        try {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.setData(Uri.parse(pluginInfo.detailPageUrl));
            intent.putExtra("title_name", pluginInfo.appName);
            if (XposedShareManager.packageWhitelist.contains(pluginInfo.pkgName)
                    || "com.emily.mmjumphelper".equals(pluginInfo.pkgName)) {
                intent.putExtra("share", true);
            }
            if (pluginStatus != 0) {
                intent.putExtra("xposed_plugin_status", pluginStatus);
            }
            intent.putExtra("pkg_name", pluginInfo.pkgName);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("xp", "" + e);
        }
    }

    private static void launchPluginActivity(final Context context, String targetAppPkg) {
        IActivityCallback.Stub callback = new IActivityCallback.Stub() {

            @Override
            public void onColdLaunch(boolean cold, final Intent intent) {
                if (DEBUG) {
                    Log.d("xp", "onColdLaunch: isCold = " + cold);
                }
                if (cold) {
                	com.qihoo360.mobilesafe.ipcpref.TaskRunner.post(new Runnable() {
						
						@Override
						public void run() {
							pendingLaunchTask = PluginInstallHelper.startLaunchTask(
		                            context, intent, 2);
						}
					});
                }
            }

            @Override
            public void onActivityCreate() {
                if (DEBUG) {
                    Log.d("xp", "onActivityCreate: ");
                }
                // after the task that onColdLaunch posted
                com.qihoo360.mobilesafe.ipcpref.TaskRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        if (pendingLaunchTask != null) {
                            pendingLaunchTask.complete();
                            pendingLaunchTask = null;
                        }
                    }
                });
            }

            @Override
            public void onActivityResume() {
            }

            @Override
            public void onActivityDestroy() {
            }

            @Override
            public void onActivityFirstFrame() {
            }

        };
        XposedPluginManager2.getInstance().saveLaunchApp(targetAppPkg);
        XposedPluginManager2.getInstance().reportPluginLoad(targetAppPkg);
        AppLauncher.launch(context, targetAppPkg, callback);
    }

    public static void launchOrPromptPlugin(Activity activity, PluginInfo pluginInfo, boolean finish) {
        if (activity == null || pluginInfo == null) {
            if (activity != null && finish) {
                activity.finish();
            }
            return;
        }
        boolean launched = false;
        if (pluginInfo.targetPkgNames != null) {
            for (String targetPkg : pluginInfo.targetPkgNames) {
                if (!TextUtils.isEmpty(targetPkg)) {
                    if ("*".equals(targetPkg)) {
                        String hostPkg = findXposedHostPackage();
                        if (!TextUtils.isEmpty(hostPkg)) {
                            launched = true;
                            launchPluginActivity(activity, hostPkg);
                            break;
                        }
                    } else if (PluginInstallHelper.getInstallType(
                            DockerApplication.getAppContext(), targetPkg) == PluginInstallHelper.TYPE_IN_DOCKER) {
                        launched = true;
                        launchPluginActivity(activity, targetPkg);
                        break;
                    }
                }
            }
        }
        if (!launched) {
            String target = "";
            if (pluginInfo.targetAppNames != null) {
                for (String targetApp : pluginInfo.targetAppNames) {
                    target += targetApp + ",";
                }
            }
            if (target.length() > 0) {
                target = target.substring(0, target.length() - 1);
            }
            if (!target.equals("*")) {
                showLaunchHostDialog(activity,
                        activity.getString(R.string.xposed_lack_dest_plugin, target), finish);
            } else {
                showLaunchHostDialog(activity,
                        activity.getString(R.string.xposed_no_third_app_in_phone), finish);
            }
        } else {
            if (finish) {
                activity.finish();
            }
        }
    }

    private static void showLaunchHostDialog(Activity activity, String message,
            final boolean finish) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.xposed_launch_host_app);
        dialog.setMessage(message);
        dialog.setButtonVisible(R.id.common_btn_middle, false);
        dialog.setNegativeButtonText(R.string.xposed_close);
        dialog.setNegativeButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finish) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    static String getPluginApkPath(String pkg) {
        return DockerApplication.getAppContext().getFilesDir() + File.separator + "Update"
                + File.separator + pkg + ".apk";
    }

    private static List<PackageInfo> getUserLaunchableApps(Context context) {
        List<PackageInfo> launchableApps = new ArrayList<PackageInfo>();
        try {
        	if(PrefsHelper.useLauncherApps()){
        		 Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                 mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                 PackageManager pm = context.getPackageManager();
                 List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
                 
                 if (infos == null || infos.size() == 0) {
                     return pm.getInstalledPackages(0);
                 }
                 for (ResolveInfo info : infos) {
                     String pkg = info.activityInfo.applicationInfo.packageName;
                     try {
                         PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
                         launchableApps.add(packageInfo);
                     } catch (PackageManager.NameNotFoundException e) {
                     }
                 }
        	}else{
        	   launchableApps = context.getPackageManager().getInstalledPackages(0);
        	}
        } catch (Exception e) {
            Log.e("xp", "" + e);
        }
        for (int i = launchableApps.size() - 1; i >= 0; i--) {
            if ((launchableApps.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                launchableApps.remove(i);
            }
        }
        return launchableApps;
    }

    @SuppressLint("SdCardPath")
    public static void shareImageToWeixinUi(Context context, String imageFileName) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            ComponentName cm = findShareActivity(context, "com.tencent.mm", "image/*",
                    "ShareImgUI");
            if (cm != null) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setComponent(cm);
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new
                            File(imageFileName)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享图片到朋友圈界面
     * 
     * @param context
     * @param imageFileName
     * @param text
     */
    public static void shareImageToTimelineUi(Context context, String imageFileName, String text) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            ComponentName cm = findShareActivity(context, "com.tencent.mm", "image/*",
                    "ShareToTimeLineUI");
            if (cm != null) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setComponent(cm);
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(
                        imageFileName)));
                if (!TextUtils.isEmpty(text)) {
                    intent.putExtra("Kdescription", text);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SdCardPath")
    public static void shareImageToWeixinSession(final Context context, final String imageFileName) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            if (PluginInstallHelper.getInstallType(context, "com.tencent.mm") == PluginInstallHelper.TYPE_IN_DOCKER) {
                launchImageSessionShare(context, imageFileName);
            } else {
                PluginInstallHelper.installHostApp(context, "com.tencent.mm",
                        new IPackageInstallCallback.Stub() {
                            @Override
                            public void onStarted(String packageName) {
                            }
                            @Override
                            public void onProgress(String packageName, int progress) {
                            }
                            @Override
                            public void onFinished(String packageName, boolean success) {
                                if (success) {
                                    launchImageSessionShare(context, imageFileName);
                                }
                            }
                        });
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void launchImageSessionShare(Context context, String imageFileName) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setClassName(context.getPackageName(), "magic.share_com.tencent.mm");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(
                new File(imageFileName)));
        intent.putExtra("share_target", "session");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("SdCardPath")
    public static void shareImageToTimeline(final Context context,
            final String imageFileName, final String text) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            if (PluginInstallHelper.getInstallType(context, "com.tencent.mm") == PluginInstallHelper.TYPE_IN_DOCKER) {
                launchImageTimelineShare(context, imageFileName, text);
            } else {
                PluginInstallHelper.installHostApp(context, "com.tencent.mm", new IPackageInstallCallback.Stub() {
                    @Override
                    public void onStarted(String packageName) {

                    }
                    @Override
                    public void onProgress(String packageName, int progress) {

                    }
                    @Override
                    public void onFinished(String packageName, boolean success) {
                        if (success) {
                            launchImageTimelineShare(context, imageFileName, text);
                        }
                    }
                });
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void launchImageTimelineShare(Context context,
            String imageFileName, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setClassName(context.getPackageName(), "magic.share_com.tencent.mm");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(
                new File(imageFileName)));
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("Kdescription", text);
        }
        intent.putExtra("share_target", "timeline");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareTextToWeixinUi(Context context, String text) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            ComponentName cm = findShareActivity(context, "com.tencent.mm", "image/*",
                    "ShareImgUI");
            if (cm != null) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setComponent(cm);
                intent.setType("text/*");
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SdCardPath")
    public static void shareTextToTimelineUi(Context context, String text) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            ComponentName cm = findShareActivity(context, "com.tencent.mm", "image/*",
                    "ShareToTimeLineUI");
            if (cm != null) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setComponent(cm);
                intent.setType("text/*");
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SdCardPath")
    public static void shareTextToSession(final Context context, final String text) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            if (PluginInstallHelper.getInstallType(context, "com.tencent.mm") == PluginInstallHelper.TYPE_IN_DOCKER) {
                launchTextSessionShare(context, text);
            } else {
                PluginInstallHelper.installHostApp(context, "com.tencent.mm",
                        new IPackageInstallCallback.Stub() {
                            @Override
                            public void onStarted(String packageName) {
                            }
                            @Override
                            public void onProgress(String packageName, int progress) {
                            }
                            @Override
                            public void onFinished(String packageName, boolean success) {
                                if (success) {
                                    launchTextSessionShare(context, text);
                                }
                            }
                        });
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void launchTextSessionShare(Context context, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setClassName(context.getPackageName(), "magic.share_com.tencent.mm");
        intent.setType("text/*");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("share_target", "session");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("SdCardPath")
    public static void shareTextToTimeline(final Context context, final String text) {
        if (PackageHelper.isPackageInstalled(context, "com.tencent.mm")) {
            if (PluginInstallHelper.getInstallType(context, "com.tencent.mm") == PluginInstallHelper.TYPE_IN_DOCKER) {
                launchTextTimelineShare(context, text);
            } else {
                PluginInstallHelper.installHostApp(context, "com.tencent.mm",
                        new IPackageInstallCallback.Stub() {
                            @Override
                            public void onStarted(String packageName) {

                            }
                            @Override
                            public void onProgress(String packageName, int progress) {

                            }
                            @Override
                            public void onFinished(String packageName, boolean success) {
                                if (success) {
                                    launchTextTimelineShare(context, text);
                                }
                            }
                        });
            }
        } else {
            Toast.makeText(context, R.string.xposed_not_install_weixin,
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void launchTextTimelineShare(Context context, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setClassName(context.getPackageName(), "magic.share_com.tencent.mm");
        intent.setType("text/*");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("share_target", "timeline");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static ComponentName findShareActivity(Context context, String packageName,
            String shareType, String suffix) {
        ComponentName cm = null;
        Intent it = new Intent("android.intent.action.SEND");
        it.setPackage(packageName);
        it.addCategory("android.intent.category.DEFAULT");
        it.setType(shareType);
        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(it, 0);
        for (ResolveInfo activity : activities) {
            String activityName = activity.activityInfo.name;
            if (activityName != null && activityName.endsWith(suffix)) {
                cm = new ComponentName(activity.activityInfo.packageName, activityName);
                break;
            }
        }
        return cm;
    }

    public static String createShareImage(Context context, String pkg) {
        File dir = new File(Environment.getExternalStorageDirectory(), "docker");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = null;
        if ("com.emily.mmjumphelper".equals(pkg)) {
            file = new File(dir, "share_jump.png");
            if (file.exists()) {
                file.delete();
            }
            ShareImageHelper.copyAsset(context, file.getAbsolutePath(), "share/share_jump.png");
        } else if ("com.fkzhang.wechatxposed".equals(pkg)) {
            int r = (int) (Math.random() * 2);
            String name = (r == 0 ? "share_weix.png" : "share_red_packet.png");
            file = new File(dir, name);
            if (file.exists()) {
                file.delete();
            }
            ShareImageHelper.copyAsset(context, file.getAbsolutePath(), "share/" + name);
        }
        return file != null ? file.getAbsolutePath() : null;
    }
    public static String getShareText(String pkgName) {
        // the text shared for a plugin: its name and its page
        XposedPluginManager2.PluginInfo info = XposedPluginManager2.getInstance().getPluginInfo(pkgName);
        return info == null ? null : DockerApplication.getAppContext().getString(R.string.xposed_share_text, info.appName, info.detailPageUrl);
    }
}
