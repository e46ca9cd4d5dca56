/*
 * Declares the calls a client uses to run apps and plugins inside the container: launching
 * activities and services, installing, removing and killing packages, querying packages, processes
 * and storage, broadcasting, and controlling notifications. Nearly every call takes a userId that
 * selects which user space it acts on. The interface also carries result and source codes, package
 * action strings, and small callback interfaces that clients implement and register.
 * MSPluginManagerImpl below is the implementation, and its comments record where it drops or fills
 * in an argument declared here.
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
import com.morgoo.droidplugin.interfaces.INotificationInterface;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.morgoo.droidplugin.pm.j;

import java.util.List;

public interface MSPluginManager {

    /**
     * Launch result codes: zero means success, negative values are failure kinds, and positive
     * values mean the target package is being upgraded or installed.
     */
    int LAUNCH_ACTIVITY_SUCCESS = 0;
    int LAUNCH_ACTIVITY_FAIL = -1;
    int LAUNCH_ACTIVITY_UNKNOWN = -2;
    int LAUNCH_ACTIVITY_PACKAGE_NOT_FOUND = -3;
    int LAUNCH_ACTIVITY_PACKAGE_UPGRADING = 1;
    int LAUNCH_ACTIVITY_PACKAGE_INSTALLING = 2;

    /**
     * Install-source codes; in the implementation, isPluginApp is true only when getInstallType
     * returns APP_FROM_PLUGIUN.
     */
    int APP_FROM_UNKNOWN = 0;
    int APP_FROM_INSTALLED = 1; // 手工安装
    int APP_FROM_DOWNLOAD = 2; // 应用市场
    int APP_FROM_PLUGIUN = 3; // 插件应用

    /**
     * These alias constants of j, so they always hold the same strings as those fields.
     */
    String ACTION_PACKAGE_ADDED = j.a_4;
    String ACTION_PACKAGE_REPLACED = j.d_2;
    String ACTION_PACKAGE_REMOVED = j.b;
    String ACTION_PACKAGE_CHANGED = j.c_3;

    /**
     * The shorter overload below reaches the same target with a null process name.
     */
    IBinder getBinderFromPlugin(String pluginPkg, String pkg, String processName, int userId);

    IBinder getBinderFromPlugin(String pluginPkg, String pkg, int userId);

    void startPluginActivity(String pluginPkg, String pluginName, Intent intent, int userId);

    /**
     * The implementation ignores userId here and in newV5Plugin; only the path or package is
     * passed on.
     */
    boolean isV5PluginPath(String filePath, int userId);

    void newV5Plugin(String pluginPkg, int userId);

    /**
     * The overloads without processName are forwarded as three-argument calls rather than being
     * filled in with null.
     */
    void addMainBinder(String pluginPkg, IBinder iBinder, String processName, int userId);

    void addMainBinder(String pluginPkg, IBinder iBinder, int userId);

    void removeMainBinder(String pluginPkg, String processName, int userId);

    void removeMainBinder(String pluginPkg, int userId);

    /**
     * The implementation does not pass type on; only dexPath and removeAll reach
     * InjectPluginManager.
     */
    int injectPluginDexIfNeeded(String dexPath, int type, boolean removeAll);

    /**
     * The implementation forwards dexPath, apkPath, type and processName, but not providerPath.
     */
    void registerInjectPlugin(String dexPath, String apkPath, int type, String processName, int providerPath);

    boolean isPluginApp(String pkgName, int userId);

    boolean checkPluginExistsByPluginName(String pkgName, int userId);

    boolean checkPluginExistsByPluginPackage(String pkgName, int userId);

    /**
     * The second argument is named pluginAccount but is passed in the same position that userId
     * takes elsewhere.
     */
    String[] getRelevantPackages(String usePluginPackage, int pluginAccount);

    ComponentName startServiceByService(Intent intent, int userId);

    int startMainActivityByService(Intent intent, IBinder callerApplicationThread, int flag, Bundle options, IActivityCallback activityCallback, int userId);

    int startActivityByService(Intent intent, IBinder callerApplicationThread, int flag, Bundle options, int userId);

    @Nullable
    Intent getLaunchIntentForPackage(String pkgName, int userId);

    int forceKillApps(String packageName, int userId);

    boolean isPackageInstalling(String pkgName, int userId);

    int installPackage(String appFilePath, int flags, IPackageInstallCallback callback, int userId);

    /**
     * Unlike installPackage, this one takes no userId, and the implementation passes the callback
     * before the flags.
     */
    int installPackageFromSys(PackageInfo packageInfo, int flags, IPackageInstallCallback callback);

    boolean isConnected();

    void addServiceConnection(ServiceConnection conn);

    void removeServiceConnection(ServiceConnection conn);

    /**
     * This shorter overload reaches the same target as the longer one below, with resultTo set to
     * null.
     */
    int broadcastIntent(int flags, Intent intent, String resolvedType, Bundle bOptions, String[] requirePermissions, int userId);

    List<PackageInfo> getInstalledPackages(int flags, int userId);

    ApplicationInfo getApplicationInfo(String pkgName, int flags, int userId);

    PackageInfo getPackageInfo(String pkgName, int flags, int userId);

    void deletePackage(String packageName, int flags, IPackageInstallCallback callback, int userId);

    List<IntentFilter> getReceiverIntentFilter(ActivityInfo activityInfo, int userId);

    /**
     * isPluginApp in the implementation tests this same value against APP_FROM_PLUGIUN.
     */
    int getInstallType(String packageName, int userId);

    List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId);

    void registerNotificationEvent(INotificationInterface notificationInterface, int userId);

    int broadcastIntent(int flags, Intent intent, IBinder resultTo, String resolvedType, Bundle bOptions, String[] requirePermissions, int userId);

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(String packageName, int userId);

    boolean handle360OSEvent(Intent intent);

    Bundle getAllAppProcessInfo(int userId);

    void handleForceKill(String packageName, boolean isPlugin, boolean needBroadcast, int userId);

    int notificationSumForPackageName(String packageName, int userId);

    /**
     * getDockerDataSize and getAllAppStorageInfo take a userId, but the implementation does not
     * pass it to DockerStorageManager.
     */
    long getDockerDataSize(int userId);

    Bundle getAllAppStorageInfo(int userId);

    Bundle getAppStorageInfo(String packageName, int userId);

    boolean clearDataStorage(String packageName, int userId);

    boolean clearCacheStorage(String packageName, int userId);

    void setNotificationInterceptState(String packageName, int state, int userId);

    int getNotificationInterceptState(String packageName, int userId);

    List<String> getAllNotificationInterceptApp(int userId);

    int getCurrentGoogleFrameworkState();

    void unInstallGoogleFramework(boolean keepData);

    void manualInstallGoogleFramework();

    boolean isInstallerWorking();

    boolean isForceKillApp(String pkg, int userId);

    void doFreezeApp(String pkgName, int userId);

    boolean isFreezeApp(String pkgName, int userId);

    void addPluginBinder(String pluginPkg, String processName, IBinder iBinder);

    void removePluginBinder(String processName, String action);

    void setPluginUpgradeControlConfigData(String jsonStr);

    List<Account> getAccountInfo(int userId);

    Bundle getRunningProcessPkgForUser(int userId);

    void reportActivityCreate(ComponentName componentName);

    void reportActivityResume(ComponentName componentName);

    /**
     * The callback is registered together with the given component list; both are passed on
     * unchanged.
     */
    void registerActivityExitCallback(MSPluginManager.IActivityExitCallback activityExitCallback, List<ComponentName> serviceCmps);

    /**
     * Called with a main package name when an activity exit is reported.
     */
    interface IActivityExitCallback {
        void onActivityExit(String mainPkg);
    }

    void registerPluginStateCallback(IPluginStateCallback pluginStateCallback);

    /**
     * Has the same two report methods as the manager itself, with the same ComponentName argument.
     */
    interface UICallback {
        void reportActivityCreate(ComponentName componentName);
        void reportActivityResume(ComponentName componentName);
    }

    /**
     * Receives the appid and package name of a plugin that finished initializing.
     */
    interface IPluginStateCallback {

        void onPluginInitSuccess(String appid, String packageName);
    }

    interface CoreServiceDeathListener {
        void onDeath();
    }
}
