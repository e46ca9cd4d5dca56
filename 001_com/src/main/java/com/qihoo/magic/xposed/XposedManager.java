/*
 * Reads a JSON plugin config from "xp_plugin_config.json", picking the array keyed by the host's
 * versionCode or else "default", and combines each entry with the plugin manager's install type
 * and a per-package enable flag kept in SharedPreferences. The public queries reparse the config
 * on every call, so each returns fresh PluginInfo objects. getInstalledPlugins fills installed and
 * enabled, and getUpdatablePlugins fills selected and sourcePath. Parsing also uninstalls any
 * installed (type 2) plugin whose entry has "enable" false, so any query can delete packages.
 * initXposedModules uses collectXposedModules to gather the enabled modules that target a given
 * context, then hands them to an XposedUtils loader.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.magic.BrowserActivity;
import com.qihoo.magic.DockerApplication;
import com.qihoo.msdocker.MSDocker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import magic.ConfigFileLoader;
import magic.DownloadedFileInfo;
import magic.IntentUtils;
import magic.IoUtils;
import magic.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton. Its only state is the receiver field, which stops
 * registerSilenceReceiver from registering a second receiver.
 */
public class XposedManager {
    private static XposedManager instance;
    private BroadcastReceiver silenceUpdateReceiver;

    /**
     * Mutable record built from one enabled config entry. installed, enabled, selected and
     * sourcePath are not in the config; the query that returned the object sets them, and this
     * class never sets downloading or installing.
     */
    public static class PluginInfo {
        public String apkUrl;
        public String appName;
        public String author;
        public boolean enabled;
        public List<String> destAppNames;
        public List<String> destPackageNames;
        public boolean downloading;
        public String icon;
        public boolean installed;
        public boolean installing;
        public int minSdkVersion;
        public String detailWebPage;
        public String md5;
        public String packageName;
        public String sourcePath;
        public String desc;
        public String sign;
        public boolean selected;
    }

    private XposedManager() {
    }

    /**
     * A static synchronized method already holds the XposedManager.class monitor, so the inner
     * block takes the same reentrant lock. The instance is created on the first call.
     */
    public static synchronized XposedManager getInstance() {
        synchronized (XposedManager.class) {
            if (instance == null) {
                instance = new XposedManager();
            }
            return instance;
        }
    }

    /**
     * Does nothing when XposedUtils.isSupported is false. Otherwise it starts a new thread on
     * every call, and the thread runs prepare before registering the receiver; the receiver is
     * registered only once because registerSilenceReceiver checks the field.
     */
    public void loadPluginsInBackground() {
        if (XposedUtils.isSupported()) {
            new Thread() {
                public void run() {
                    XposedUtils.prepare(DockerApplication.getAppContext());
                    XposedManager.this.registerSilenceReceiver(DockerApplication.getAppContext());
                }
            }.start();
        }
    }

    /**
     * Returns true at the first configured plugin that is installed as type 2, has a non-empty
     * md5, and whose installed APK hash differs from that md5. The comparison ignores case, so
     * config "AB12..." against file hash "ab12..." is not an update. A plugin with no package info
     * is skipped.
     */
    public boolean hasPendingUpdate() {
        List<PluginInfo> plugins = readPluginConfig(DockerApplication.getAppContext());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            PluginInfo plugin = plugins.get(i);
            if (MSDocker.pluginManager().getInstallType(plugin.packageName, 0) == 2 && !TextUtils.isEmpty(plugin.md5)) {
                PackageInfo pkgInfo = MSDocker.pluginManager().getPackageInfo(plugin.packageName, 0, 0);
                if (!(pkgInfo == null || pkgInfo.applicationInfo == null)) {
                    if (!plugin.md5.equalsIgnoreCase(XposedUtils.getFileMd5(pkgInfo.applicationInfo.publicSourceDir))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<PluginInfo> getUpdatablePlugins() {
        List<PluginInfo> plugins = readPluginConfig(DockerApplication.getAppContext());
        // Walking backwards lets remove(i) shift only entries that were already visited, so no
        // entry is skipped.
        for (int i = plugins.size() - 1; i >= 0; i--) {
            PluginInfo plugin = plugins.get(i);
            // Cleared first so that the removal below drops every plugin that fails any of the
            // tests.
            plugin.selected = false;
            if (MSDocker.pluginManager().getInstallType(plugin.packageName, 0) == 2 && !TextUtils.isEmpty(plugin.md5)) {
                PackageInfo pkgInfo = MSDocker.pluginManager().getPackageInfo(plugin.packageName, 0, 0);
                if (!(pkgInfo == null || pkgInfo.applicationInfo == null)) {
                    String sourcePath = pkgInfo.applicationInfo.publicSourceDir;
                    if (!plugin.md5.equalsIgnoreCase(XposedUtils.getFileMd5(sourcePath))) {
                        // Keeps the installed APK path, which XposedUpgradeAdapter reads to load
                        // the icon.
                        plugin.sourcePath = sourcePath;
                        plugin.selected = true;
                    }
                }
            }
            if (!plugin.selected) {
                plugins.remove(i);
            }
        }
        return plugins;
    }

    /**
     * Keeps plugins with install type 2, marked installed, and type -1 plugins the device SDK can
     * run, marked not installed. It drops every other type and any -1 plugin whose minSdkVersion
     * is higher than the device SDK.
     */
    public List<PluginInfo> getInstalledPlugins() {
        List<PluginInfo> plugins = readPluginConfig(DockerApplication.getAppContext());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            PluginInfo plugin = plugins.get(i);
            int installType = MSDocker.pluginManager().getInstallType(plugin.packageName, 0);
            if (installType == -1) {
                // For example, minSdkVersion 21 on SDK 19 drops the entry. A missing
                // min_sdk_version parses as 0 and always passes.
                if (Build.VERSION.SDK_INT < plugin.minSdkVersion) {
                    plugins.remove(i);
                } else {
                    plugin.installed = false;
                }
            } else if (installType == 2) {
                plugin.installed = true;
            } else {
                plugins.remove(i);
            }
            // Read from the preference flag whatever the install state, so an entry can report
            // enabled while not installed.
            plugin.enabled = isPluginEnabled(DockerApplication.getAppContext(), plugin.packageName);
        }
        return plugins;
    }

    /**
     * Takes the package name from the archive itself. Type -1 installs fresh with flag 0. Type 2
     * replaces with flag 2 only if the archive's versionCode is not lower: installed 5 with
     * archive 5 replaces, archive 4 does nothing. Other types do nothing, and in those cases the
     * callback is never invoked.
     */
    public void installPlugin(String apkPath, IPackageInstallCallback callback) {
        if (!TextUtils.isEmpty(apkPath)) {
            try {
                PackageInfo packageInfo = XposedUtils.getArchivePackageInfo(DockerApplication.getAppContext(), apkPath);
                if (packageInfo != null) {
                    int installType = MSDocker.pluginManager().getInstallType(packageInfo.packageName, 0);
                    if (installType == -1) {
                        MSDocker.pluginManager().installPackage(apkPath, 0, callback, 0);
                        return;
                    }
                    // If this returns null, the NullPointerException from the version check is
                    // caught and logged below.
                    PackageInfo oldPackageInfo = MSDocker.pluginManager().getPackageInfo(packageInfo.packageName, 0, 0);
                    if (installType == 2 && packageInfo.versionCode >= oldPackageInfo.versionCode) {
                        MSDocker.pluginManager().installPackage(apkPath, 2, callback, 0);
                    }
                }
            } catch (Exception e) {
                // Every failure ends here without notifying the callback.
                Log.e("XposedManager", "" + e);
            }
        }
    }

    /**
     * Clears the enable flag as soon as deletion is requested, without waiting for the callback's
     * result.
     */
    public void uninstallPlugin(String pkgName, IPackageInstallCallback callback) {
        if (!TextUtils.isEmpty(pkgName)) {
            MSDocker.pluginManager().deletePackage(pkgName, 0, callback, 0);
            setPluginEnabled(pkgName, false);
        }
    }

    /**
     * A null or empty name is ignored, so no empty preference key is ever written.
     */
    public void setPluginEnabled(String pkgName, boolean enabled) {
        if (!TextUtils.isEmpty(pkgName)) {
            savePluginEnabled(DockerApplication.getAppContext(), pkgName, enabled);
        }
    }

    /**
     * Carries url as the intent data plus the title, download-button and package extras. The
     * result comes back to the activity's onActivityResult with requestCode. Any exception while
     * building or starting the intent is logged and swallowed.
     */
    public void openBrowser(Activity activity, String title, String url, boolean displayDownloadButton, int requestCode, String pkgName) {
        try {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("title_name", title);
            intent.putExtra("display_download_button", displayDownloadButton);
            intent.putExtra("pkg_name", pkgName);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e("XposedManager", "" + e);
        }
    }

    /**
     * Runs only when XposedUtils reports the runtime running or the feature enabled in the host.
     * Process-name alignment happens before loading. loadModulesInXposed is used when the runtime
     * is running, otherwise loadModules, and each returns the modules that loaded.
     */
    public void initXposedModules(Context xpContext) {
        Context hostContext = DockerApplication.getAppContext();
        boolean isVirtualXposedRunning = XposedUtils.isXposedRunning();
        if (isVirtualXposedRunning || XposedUtils.isXposedEnabled(hostContext)) {
            ArrayList<PackageInfo> xposedPluginsInfo = collectXposedModules(hostContext, xpContext);
            if (xposedPluginsInfo.size() > 0) {
                try {
                    // Align the application's process name with the process actually running
                    Class<?> activityThread = Class.forName("android.app.ActivityThread");
                    // currentProcessName is static, so the receiver passed to invoke is ignored;
                    // reflection is used because ActivityThread is not public API.
                    String currentPN = (String) activityThread.getDeclaredMethod("currentProcessName", new Class[0]).invoke(activityThread, new Object[0]);
                    // Overwrites only when the live name is known and different. An exception
                    // leaves processName unchanged and loading still goes ahead.
                    if (!(TextUtils.isEmpty(currentPN) || currentPN.equals(xpContext.getApplicationInfo().processName))) {
                        xpContext.getApplicationInfo().processName = currentPN;
                    }
                } catch (Exception e) {
                    Log.e("XposedManager", "" + e);
                }
                ArrayList<PackageInfo> validXposedModules;
                if (!isVirtualXposedRunning) {
                    validXposedModules = XposedUtils.loadModules(hostContext, xpContext, xposedPluginsInfo);
                } else {
                    validXposedModules = XposedUtils.loadModulesInXposed(hostContext, xpContext, xposedPluginsInfo);
                }
                try {
                    // Acts only in the main process, where processName equals the package name,
                    // and only if at least one module loaded.
                    if (validXposedModules.size() > 0 && xpContext.getPackageName().equals(xpContext.getApplicationInfo().processName)) {
                        xpContext.getApplicationInfo().loadLabel(xpContext.getPackageManager()).toString();
                        String moduleAppNames = "";
                        // Builds a quoted, comma-separated list of labels, for example "A", "B".
                        // If the target app is itself one of the modules, the list is emptied and
                        // the loop stops.
                        for (int i = 0; i < validXposedModules.size(); i++) {
                            if (xpContext.getPackageName().equals(validXposedModules.get(i).packageName)) {
                                moduleAppNames = "";
                                break;
                            }
                            moduleAppNames = moduleAppNames + "\"" + validXposedModules.get(i).applicationInfo.loadLabel(hostContext.getPackageManager()).toString() + "\"";
                            if (i < validXposedModules.size() - 1) {
                                moduleAppNames = moduleAppNames + ", ";
                            }
                        }
                        if (!TextUtils.isEmpty(moduleAppNames)) {
                        }
                    }
                } catch (Exception e2) {
                    Log.e("XposedManager", "" + e2);
                }
            }
        }
    }

    /**
     * Selects enabled config plugins that target this package: listed, the package itself, or a
     * destination list that is exactly ["*"]. A list like ["*", "x"] does not match everything.
     * GET_META_DATA is needed to see the "xposedmodule" key. Duplicates are
     * dropped by package name. An exception stops the first pass, but the second pass still runs.
     */
    private ArrayList<PackageInfo> collectXposedModules(Context hostContext, Context xpContext) {
        int i;
        ArrayList<PackageInfo> xposedPluginsInfo = new ArrayList<>();
        List<PluginInfo> pluginInfos = readPluginConfig(hostContext);
        List<PluginInfo> validPlugins = new ArrayList();
        for (i = 0; i < pluginInfos.size(); i++) {
            // destPackageNames is never null here, because readPluginConfig assigns a list to
            // every entry it returns.
            if (isPluginEnabled(DockerApplication.getAppContext(), pluginInfos.get(i).packageName) && (pluginInfos.get(i).destPackageNames.contains(xpContext.getPackageName()) || xpContext.getPackageName().equals(pluginInfos.get(i).packageName) || (pluginInfos.get(i).destPackageNames.size() == 1 && "*".equals(pluginInfos.get(i).destPackageNames.get(0))))) {
                validPlugins.add(pluginInfos.get(i));
            }
        }
        try {
            for (i = 0; i < validPlugins.size(); i++) {
                PackageInfo packageInfo = MSDocker.pluginManager().getPackageInfo(validPlugins.get(i).packageName, PackageManager.GET_META_DATA, 0);
                if (packageInfo != null) {
                    ApplicationInfo appinfo = packageInfo.applicationInfo;
                    boolean isExist = false;
                    if (appinfo.metaData != null && appinfo.metaData.containsKey("xposedmodule")) {
                        int j = 0;
                        while (j < xposedPluginsInfo.size()) {
                            if (packageInfo.packageName.equals(xposedPluginsInfo.get(j).packageName)) {
                                isExist = true;
                                break;
                            }
                            j++;
                        }
                        if (!isExist) {
                            xposedPluginsInfo.add(packageInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("XposedManager", "" + e);
        }
        // Adds every installed package with the meta-data key and install type 1. This ignores the
        // config's targets and the enable flags, and skips packages already collected.
        if (isSupportedOutOfMarket(hostContext)) {
            try {
                List<PackageInfo> packageInfos = MSDocker.pluginManager().getInstalledPackages(PackageManager.GET_META_DATA, 0);
                for (i = 0; i < packageInfos.size(); i++) {
                    PackageInfo packageInfo = packageInfos.get(i);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // The empty branch skips packages that carry no "xposedmodule" meta-data.
                    if (applicationInfo.metaData == null || !applicationInfo.metaData.containsKey("xposedmodule")) {
                    } else if (MSDocker.pluginManager().getInstallType(packageInfo.packageName, 0) == 1) {
                        boolean isExist = false;
                        for (int j = 0; j < xposedPluginsInfo.size(); j++) {
                            if (packageInfo.packageName.equals(xposedPluginsInfo.get(j).packageName)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            xposedPluginsInfo.add(packageInfo);
                        }
                    }
                }
            } catch (Exception e2) {
                Log.e("XposedManager", "" + e2);
            }
        }
        return xposedPluginsInfo;
    }

    /**
     * With the permission argument, only broadcasts from senders holding that permission are
     * delivered. The null handler makes onReceive run on the main thread, even though this is
     * called from the background thread.
     */
    private void registerSilenceReceiver(Context context) {
        if (this.silenceUpdateReceiver == null) {
            this.silenceUpdateReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED".equals(intent.getAction())) {
                        XposedManager.this.onSilenceUpdate(intent);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
            context.registerReceiver(this.silenceUpdateReceiver, filter, "com.qihoo.magic.xposed.permission.V5_SDK_BROADCAST", null);
        }
    }

    private void onSilenceUpdate(Intent intent) {
        DownloadedFileInfo updateInfo = (DownloadedFileInfo) IntentUtils.getExtra(intent, "KEY_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
        if (updateInfo != null && updateInfo.fileName.equalsIgnoreCase("xp_plugin_config.json")) {
        }
    }

    /**
     * Always returns a list, empty when the config is missing, empty or malformed. A Throwable
     * partway keeps the entries already added. The array key is the versionCode as a string, so
     * versionCode 120 reads "120" and falls back to "default" when there is no such key.
     */
    private List<PluginInfo> readPluginConfig(Context context) {
        InputStream is = null;
        List<PluginInfo> list = new ArrayList();
        try {
            is = ConfigFileLoader.open(context, "xp_plugin_config.json");
            if (is != null) {
                String jsonString = StreamUtils.readString(is);
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Looks up the host app's own versionCode, used to pick the array.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (!(jsonObject == null || packageInfo == null)) {
                        JSONArray plugins = jsonObject.optJSONArray("" + packageInfo.versionCode);
                        if (plugins == null) {
                            plugins = jsonObject.optJSONArray("default");
                        }
                        if (plugins != null) {
                            for (int i = 0; i < plugins.length(); i++) {
                                // An element that is not an object throws ClassCastException,
                                // which ends parsing of the remaining entries.
                                JSONObject plugObj = (JSONObject) plugins.get(i);
                                // Entries whose "enable" is false or missing are left out of the
                                // list. If such a plugin is installed as type 2, it is also
                                // uninstalled here.
                                if (!plugObj.optBoolean("enable")) {
                                    String pluginName = plugObj.optString("pkgname");
                                    if (!TextUtils.isEmpty(pluginName) && MSDocker.pluginManager().getInstallType(pluginName, 0) == 2) {
                                        // Passes no callback, so the result is not reported.
                                        // uninstallPlugin also clears the enable flag.
                                        uninstallPlugin(pluginName, null);
                                    }
                                } else {
                                    PluginInfo plugin = new PluginInfo();
                                    plugin.packageName = plugObj.optString("pkgname");
                                    plugin.appName = plugObj.optString("appname");
                                    plugin.author = plugObj.optString("author");
                                    plugin.desc = plugObj.optString("desc");
                                    plugin.icon = plugObj.optString("icon");
                                    plugin.destPackageNames = new ArrayList();
                                    JSONArray destpackages = plugObj.optJSONArray("destpkgname");
                                    // Empty strings are skipped, so a "" destination never matches
                                    // a package.
                                    if (destpackages != null) {
                                        for (int j = 0; j < destpackages.length(); j++) {
                                            String destpkgname = destpackages.optString(j);
                                            if (!TextUtils.isEmpty(destpkgname)) {
                                                plugin.destPackageNames.add(destpkgname);
                                            }
                                        }
                                    }
                                    plugin.destAppNames = new ArrayList();
                                    JSONArray destapps = plugObj.optJSONArray("destappname");
                                    if (destapps != null) {
                                        for (int j = 0; j < destapps.length(); j++) {
                                            String destappname = destapps.optString(j);
                                            if (!TextUtils.isEmpty(destappname)) {
                                                plugin.destAppNames.add(destappname);
                                            }
                                        }
                                    }
                                    plugin.apkUrl = plugObj.optString("apk");
                                    plugin.md5 = plugObj.optString("md5");
                                    plugin.sign = plugObj.optString("sign");
                                    // optInt gives 0 for a missing key, and the optString calls
                                    // give an empty string.
                                    plugin.minSdkVersion = plugObj.optInt("min_sdk_version");
                                    plugin.detailWebPage = plugObj.optString("detail_web_page");
                                    list.add(plugin);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("XposedManager", "" + e);
        } finally {
            IoUtils.closeQuietly(is);
        }
        return list;
    }

    /**
     * Returns true only when the config is absent, empty or fails to parse. Once a config object
     * is read, a missing support_plugin_in_dualapp key gives false.
     */
    private boolean isSupportedOutOfMarket(Context context) {
        InputStream is = null;
        boolean supported = true;
        try {
            is = ConfigFileLoader.open(context, "xp_plugin_config.json");
            if (is != null) {
                String jsonString = StreamUtils.readString(is);
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject != null) {
                        supported = jsonObject.optBoolean("support_plugin_in_dualapp");
                        Log.d("XposedManager", "supportPluginOutOfMarket " + supported);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("XposedManager", "" + e);
        } finally {
            IoUtils.closeQuietly(is);
        }
        return supported;
    }

    private void savePluginEnabled(Context context, String pkgName, boolean enable) {
        // commit writes synchronously, so a read right after sees the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences("xp_plugin_enable", Context.MODE_PRIVATE).edit();
        // Keyed by package name in the private "xp_plugin_enable" file, which isPluginEnabled
        // reads.
        editor.putBoolean(pkgName, enable);
        editor.commit();
    }

    /**
     * A package that was never saved reads as false, so plugins start disabled.
     */
    boolean isPluginEnabled(Context context, String pkgName) {
        return context.getSharedPreferences("xp_plugin_enable", Context.MODE_PRIVATE).getBoolean(pkgName, false);
    }
}
