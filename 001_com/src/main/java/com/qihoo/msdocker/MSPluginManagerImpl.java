/*
 * Implements MSPluginManager as a process-wide singleton that keeps no state apart from that
 * instance. Each method passes its arguments straight on: package, process, install, broadcast and
 * notification calls go to j.c(), V5 plugin calls to V5PluginManager, dex injection to
 * InjectPluginManager, storage calls to DockerStorageManager, and the two callback registrations
 * to a and d. A few methods reorder arguments, fill in null or drop a parameter, as noted where
 * that happens. Results come back unchanged, except in isPluginApp, which compares an install type
 * with APP_FROM_PLUGIUN.
 */
package com.qihoo.msdocker;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.client.d;
import com.morgoo.droidplugin.core.a;
import com.morgoo.droidplugin.interfaces.INotificationInterface;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.morgoo.droidplugin.pm.j;
import com.qihoo.plugin.V5PluginManager;

import java.util.List;

import msdocker.DockerStorageManager;
import msdocker.InjectPluginManager;

final class MSPluginManagerImpl implements MSPluginManager {
    /**
     * volatile makes an instance assigned in one thread fully visible to others, which the
     * unlocked first check in getInstance depends on.
     */
    private static volatile MSPluginManagerImpl instance;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second, made under the class lock, stops two threads that both saw null from each building
     * one.
     */
    public static MSPluginManager getInstance() {
        if (instance == null) {
            synchronized (MSPluginManagerImpl.class) {
                if (instance == null) {
                    instance = new MSPluginManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private MSPluginManagerImpl() {
    }

    @Override
    public IBinder getBinderFromPlugin(String pluginPkg, String pkg, String processName, int userId) {
        return j.c().a(pluginPkg, pkg, processName, userId);
    }

    @Override
    public IBinder getBinderFromPlugin(String pluginPkg, String pkg, int userId) {
        // Same target as the four-argument overload with a null process name; the cast selects the
        // overload whose third parameter is a String.
        return j.c().a(pluginPkg, pkg, (String) null, userId);
    }

    @Override
    public void startPluginActivity(String pluginPkg, String pluginName, Intent intent, int userId) {
        j.c().a(pluginPkg, pluginName, intent, userId);
    }

    @Override
    public boolean isV5PluginPath(String filePath, int userId) {
        // userId is not used; the answer depends on filePath alone.
        return V5PluginManager.isV5PluginPath(filePath);
    }

    @Override
    public void newV5Plugin(String pluginPkg, int userId) {
        // userId is not passed on, so the plugin is created without a user scope here.
        V5PluginManager.getInstance().newV5Plugin(pluginPkg);
    }

    @Override
    public void addMainBinder(String pluginPkg, IBinder iBinder, String processName, int userId) {
        j.c().a(pluginPkg, iBinder, processName, userId);
    }

    @Override
    public void addMainBinder(String pluginPkg, IBinder iBinder, int userId) {
        // Unlike getBinderFromPlugin, the short form is a separate three-argument call rather than
        // the long one with null.
        j.c().a(pluginPkg, iBinder, userId);
    }

    @Override
    public void removeMainBinder(String pluginPkg, String processName, int userId) {
        j.c().a(pluginPkg, processName, userId);
    }

    @Override
    public void removeMainBinder(String pluginPkg, int userId) {
        // The short removal goes through h, not through the a overload used by the long form.
        j.c().h(pluginPkg, userId);
    }

    @Override
    public int injectPluginDexIfNeeded(String dexPath, int type, boolean removeAll) {
        // type is dropped; only dexPath and removeAll are forwarded.
        return InjectPluginManager.getInstance().injectPluginDexIfNeeded(dexPath, removeAll);
    }

    @Override
    public void registerInjectPlugin(String dexPath, String apkPath, int type, String processName, int providerPath) {
        // providerPath is dropped, while type is forwarded here.
        InjectPluginManager.getInstance().registerInjectPlugin(dexPath, apkPath, type, processName);
    }

    @Override
    public boolean isPluginApp(String pkgName, int userId) {
        // Uses the same call as getInstallType: a result of 3 (APP_FROM_PLUGIUN) gives true, and 1
        // or 2 gives false.
        return j.c().j(pkgName, userId) == APP_FROM_PLUGIUN;
    }

    @Override
    public boolean checkPluginExistsByPluginName(String pkgName, int userId) {
        return j.c().f(pkgName, userId);
    }

    @Override
    public boolean checkPluginExistsByPluginPackage(String pkgName, int userId) {
        return j.c().g(pkgName, userId);
    }

    @Override
    public String[] getRelevantPackages(String usePluginPackage, int pluginAccount) {
        return j.c().p(usePluginPackage, pluginAccount);
    }

    @Override
    public ComponentName startServiceByService(Intent intent, int userId) {
        return j.c().a(intent, userId);
    }

    @Override
    public int startMainActivityByService(Intent intent, IBinder callerApplicationThread, int flag, Bundle options, IActivityCallback activityCallback, int userId) {
        return j.c().a(intent, callerApplicationThread, flag, options, activityCallback, userId);
    }

    @Override
    public int startActivityByService(Intent intent, IBinder callerApplicationThread, int flag, Bundle options, int userId) {
        return j.c().a(intent, callerApplicationThread, flag, options, userId);
    }

    @Nullable
    @Override
    public Intent getLaunchIntentForPackage(String packageName, int userId) {
        return j.c().l(packageName, userId);
    }

    @Override
    public int forceKillApps(String packageName, int userId) {
        return j.c().k(packageName, userId);
    }

    @Override
    public boolean isPackageInstalling(String pkgName, int userId) {
        return j.c().e(pkgName, userId);
    }

    @Override
    public int installPackage(String appFilePath, int flags, IPackageInstallCallback callback, int userId) {
        return j.c().a(appFilePath, flags, callback, userId);
    }

    @Override
    public int installPackageFromSys(PackageInfo packageInfo, int flags, IPackageInstallCallback callback) {
        // Arguments are reordered so the callback comes before flags, and no userId is passed.
        return j.c().a(packageInfo, callback, flags);
    }

    @Override
    public boolean isConnected() {
        return j.c().b();

    }

    @Override
    public void addServiceConnection(ServiceConnection conn) {
        j.c().a(conn);
    }

    @Override
    public void removeServiceConnection(ServiceConnection conn) {
        j.c().b(conn);
    }

    @Override
    public int broadcastIntent(int flags, Intent intent, String resolvedType, Bundle bOptions, String[] requirePermissions, int userId) {
        // Passes null in the third position for resultTo, making this the seven-argument overload
        // below without a result target.
        return j.c().a(flags, intent, null, resolvedType, bOptions, requirePermissions, userId);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags, int userId) {

        return j.c().b(flags, userId);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String pkgName, int flags, int userId) {
        return j.c().e(pkgName, flags, userId);
    }

    @Override
    public PackageInfo getPackageInfo(String pkgName, int flags, int userId) {
        return j.c().a(pkgName, flags, userId);
    }

    @Override
    public void deletePackage(String packageName, int flags, IPackageInstallCallback callback, int userId) {
        j.c().b(packageName, flags, callback, userId);
    }

    @Override
    public List<IntentFilter> getReceiverIntentFilter(ActivityInfo activityInfo, int userId) {
        return j.c().a(activityInfo, userId);
    }

    @Override
    public int getInstallType(String packageName, int userId) {
        // The same value that isPluginApp compares against APP_FROM_PLUGIUN.
        return j.c().j(packageName, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int queryFlags, int userId) {
        return j.c().a(intent, resolvedType, queryFlags, userId);
    }

    @Override
    public void registerNotificationEvent(INotificationInterface notificationInterface, int userId) {
        j.c().a(notificationInterface, userId);
    }

    @Override
    public int broadcastIntent(int type, Intent intent, IBinder resultTo, String resolvedType, Bundle bOptions, String[] requirePermissions, int userId) {
        // The first parameter is named type here but flags in the interface; either way it goes
        // first in the forwarded call.
        return j.c().a(type, intent, resultTo, resolvedType, bOptions, requirePermissions, userId);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(String packageName, int userId) {
        return j.c().i(packageName, userId);
    }

    @Override
    public boolean handle360OSEvent(Intent intent) {
        return j.c().a(intent);
    }

    @Override
    public Bundle getAllAppProcessInfo(int userId) {
        return j.c().c(userId);
    }

    @Override
    public void handleForceKill(String packageName, boolean isPlugin, boolean needBroadcast, int userId) {
        j.c().a(packageName, isPlugin, needBroadcast, userId);
    }

    @Override
    public int notificationSumForPackageName(String packageName, int userId) {
        return j.c().o(packageName, userId);
    }

    @Override
    public long getDockerDataSize(int userId) {
        // userId is not passed, so the storage manager receives no user to scope the total by.
        return DockerStorageManager.getDockerDataSize();
    }

    @Override
    public Bundle getAllAppStorageInfo(int userId) {
        // As with getDockerDataSize, userId is not passed on.
        return DockerStorageManager.getAllAppStorageInfo();
    }

    @Override
    public Bundle getAppStorageInfo(String pkgName, int userId) {
        // Unlike the two calls above, this one and the two clear calls pass userId through.
        return DockerStorageManager.getAppStorageInfo(pkgName, userId);
    }

    @Override
    public boolean clearDataStorage(String pkgName, int userId) {
        return DockerStorageManager.clearDataStorage(pkgName, userId);
    }

    @Override
    public boolean clearCacheStorage(String pkgName, int userId) {
        return DockerStorageManager.clearCacheStorage(pkgName, userId);
    }

    @Override
    public void setNotificationInterceptState(String packageName, int state, int userId) {
        // Stores the state for a package and user; getNotificationInterceptState below reads it
        // back through r.
        j.c().g(packageName, state, userId);
    }

    @Override
    public int getNotificationInterceptState(String packageName, int userId) {
        return j.c().r(packageName, userId);
    }

    @Override
    public List<String> getAllNotificationInterceptApp(int userId) {
        return j.c().e(userId);
    }

    @Override
    public int getCurrentGoogleFrameworkState() {
        return j.c().e();
    }

    @Override
    public void unInstallGoogleFramework(boolean keepData) {
        // keepData is passed on as the only argument.
        j.c().a(keepData);
    }

    @Override
    public void manualInstallGoogleFramework() {
        j.c().f();
    }

    @Override
    public boolean isInstallerWorking() {
        return j.c().g();
    }

    @Override
    public boolean isForceKillApp(String pkg, int userId) {
        return j.c().t(pkg, userId);
    }

    @Override
    public void doFreezeApp(String pkgName, int userId) {
        j.c().u(pkgName, userId);
    }

    @Override
    public boolean isFreezeApp(String pkgName, int userId) {
        return j.c().v(pkgName, userId);
    }

    @Override
    public void addPluginBinder(String pluginPkg, String processName, IBinder iBinder) {
        j.c().a(pluginPkg, processName, iBinder);
    }

    @Override
    public void removePluginBinder(String processName, String action) {
        j.c().a(processName, action);
    }

    @Override
    public void setPluginUpgradeControlConfigData(String jsonStr) {
        j.c().b(jsonStr);
    }

    @Override
    public List<Account> getAccountInfo(int userId) {
        return j.c().f(userId);
    }

    @Override
    public Bundle getRunningProcessPkgForUser(int userId) {
        return j.c().d(userId);
    }

    @Override
    public void reportActivityCreate(ComponentName componentName) {
        j.c().b(componentName);
    }

    @Override
    public void reportActivityResume(ComponentName componentName) {
        j.c().c(componentName);
    }

    @Override
    public void registerActivityExitCallback(IActivityExitCallback activityExitCallback, List<ComponentName> cmp) {
        // Registration goes to a.a rather than j.c(), with the component list passed along with
        // the callback.
        a.a(activityExitCallback, cmp);
    }

    @Override
    public void registerPluginStateCallback(IPluginStateCallback pluginStateCallback) {
        // Plugin-state callbacks are handed to d.a.
        d.a(pluginStateCallback);
    }
}
