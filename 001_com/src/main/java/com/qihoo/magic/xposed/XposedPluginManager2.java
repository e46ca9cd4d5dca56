package com.qihoo.magic.xposed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import magic.StatsReporter;

/**
 * The plugin manager the app calls. Config, install state, enabled flags, updates and module
 * loading are XposedManager's; this class gives them the PluginInfo form the screens use and
 * keeps what was loaded into the current plugin process.
 */
public class XposedPluginManager2 {
    private static final String TAG = "XposedPluginManager2";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static XposedPluginManager2 instance;

    /** The Xposed modules loaded into this (plugin) process. */
    private List<PackageInfo> loadedPlugins = new ArrayList<PackageInfo>();

    private final XposedShareManager shareManager = new XposedShareManager();
    private final XposedTipsNotifier tipsNotifier = new XposedTipsNotifier();

    public static class PluginInfo {
        public String pkgName;
        public String appName;
        public String icon;
        public String desc;
        public String author;
        public boolean installed;
        public boolean needsUpdate;
        public List<String> targetPkgNames;
        public List<String> targetAppNames;
        /** the apk's download url */
        public String apkUrl;
        public String sign;
        public String detailPageUrl;
    }

    private XposedPluginManager2() {
    }

    public static synchronized XposedPluginManager2 getInstance() {
        if (instance == null) {
            instance = new XposedPluginManager2();
        }
        return instance;
    }

    /** Core service process: prepares module loading and listens for config updates. */
    public void start() {
        XposedManager.getInstance().loadPluginsInBackground();
    }

    /** Main process start: the hook switched on for a share lasts until the next start. */
    public void reset() {
        setHookEnabled(false);
    }

    /** Plugin process, before the app's Application is made: loads the enabled modules for it. */
    public void loadPlugins(Context context) {
        XposedManager.getInstance().initXposedModules(context);
        loadedPlugins = XposedUtils.takeLoadedModules();
        if (DEBUG) Log.d(TAG, "loadPlugins: " + context.getPackageName() + " -> " + getLoadedPluginPackages());
    }

    /** Plugin process, after the app's Application.onCreate. */
    public void invokeAppOnCreate(Application app) {
        if (DEBUG) Log.d(TAG, "invokeAppOnCreate: " + app.getPackageName() + " -> " + getLoadedPluginPackages());
        if (loadedPlugins.isEmpty()) {
            return;
        }
        XposedShareManager.recordLoadCount(loadedPlugins);
    }

    /** Plugin process, after an activity's onStart. */
    public void handleActivity(Activity activity) {
        ArrayList<String> loaded = getLoadedPluginPackages();
        if (loaded.isEmpty()) {
            return;
        }
        shareManager.onActivityStarted(activity, shareManager.findPackageToShare(activity, false, loaded));
        tipsNotifier.scheduleTipsOnLaunch(activity, tipsNotifier.filterUnmarkedPackages(activity, loaded));
    }

    /** Plugin process, from the activity's resume hook. */
    public void onActivityResumed(Activity activity) {
        ArrayList<String> loaded = getLoadedPluginPackages();
        if (loaded.isEmpty()) {
            return;
        }
        shareManager.onActivityResume(activity, shareManager.findPackageToShare(activity, false, loaded));
    }

    /** Package names of the modules loaded into this process, in load order. */
    public ArrayList<String> getLoadedPluginPackages() {
        ArrayList<String> names = new ArrayList<String>();
        for (PackageInfo info : loadedPlugins) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Remembers the app last launched in the docker. */
    public void saveLaunchApp(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            Pref.getDefaultSharedPreferences().edit().putString("xp_last_launch_app", pkgName).apply();
        }
    }

    /** Reports each enabled plugin that will be loaded into the app about to launch. */
    public void reportPluginLoad(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        for (XposedManager.PluginInfo plugin : XposedManager.getInstance().getInstalledPlugins()) {
            if (!plugin.installed || !plugin.enabled) {
                continue;
            }
            // as collectXposedModules: "*" alone matches every app
            if (plugin.destPackageNames.contains(pkgName)
                    || (plugin.destPackageNames.size() == 1 && "*".equals(plugin.destPackageNames.get(0)))) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pkg_name", plugin.packageName);
                params.put("target", pkgName);
                StatsReporter.report("xp_plugin_load", params);
            }
        }
    }

    public PluginInfo getPluginInfo(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        for (PluginInfo info : getInstalledPluginInfos()) {
            if (pkgName.equals(info.pkgName)) {
                return info;
            }
        }
        return null;
    }

    public boolean isPluginEnabled(String pkgName) {
        return XposedManager.getInstance().isPluginEnabled(DockerApplication.getAppContext(), pkgName);
    }

    /**
     * The configured plugins this device can run, installed or not; an installed one whose apk
     * md5 differs from the config needs an update.
     */
    public List<PluginInfo> getInstalledPluginInfos() {
        List<XposedManager.PluginInfo> plugins = XposedManager.getInstance().getInstalledPlugins();
        List<String> updatable = new ArrayList<String>();
        for (XposedManager.PluginInfo plugin : XposedManager.getInstance().getUpdatablePlugins()) {
            updatable.add(plugin.packageName);
        }
        List<PluginInfo> infos = new ArrayList<PluginInfo>();
        for (XposedManager.PluginInfo plugin : plugins) {
            PluginInfo info = new PluginInfo();
            info.pkgName = plugin.packageName;
            info.appName = plugin.appName;
            info.icon = plugin.icon;
            info.desc = plugin.desc;
            info.author = plugin.author;
            info.installed = plugin.installed;
            info.needsUpdate = plugin.installed && updatable.contains(plugin.packageName);
            info.targetPkgNames = plugin.destPackageNames;
            info.targetAppNames = plugin.destAppNames;
            info.apkUrl = plugin.apkUrl;
            info.sign = plugin.sign;
            info.detailPageUrl = plugin.detailWebPage;
            infos.add(info);
        }
        return infos;
    }

    /** Switches the engine's hook on for a share into the docker's app; reset() turns it off. */
    public void setHookEnabled(boolean enabled) {
        Pref.getDefaultSharedPreferences().edit().putBoolean("xp_hook_enabled", enabled).apply();
    }
}
