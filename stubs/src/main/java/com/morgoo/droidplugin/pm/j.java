/* Stand-in for the container engine (host program): the engine's package and process manager.
 * It keeps a table, per user space, of the packages installed in the docker: installed from an APK
 * file (parsed by the system's archive parser, copied into the docker; install type 2) or from a
 * package installed on the device (install type 1). Absent packages have install type -1.
 * Installs and deletes run on the engine's worker thread and report onStarted / onProgress /
 * onFinished, then broadcast a_4 (added), d_2 (replaced) or b (removed) with a "package:" data URI
 * to this app. Starting an app of the docker starts its launch intent through the system; the
 * engine keeps which apps it started (running) until they are force-stopped, frozen or deleted. */
package com.morgoo.droidplugin.pm;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.morgoo.droidplugin.PluginApplication;
import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.client.d;
import com.morgoo.droidplugin.interfaces.INotificationInterface;
import com.lbextern.hook.handle.PluginInstrumentation;
import com.qihoo.msdocker.MSCoreServiceInterfaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class j {

    private static final String TAG = "DockerEngine";

    public static final String a_4 = "com.morgoo.doirplugin.PACKAGE_ADDED";
    public static final String b = "com.morgoo.doirplugin.PACKAGE_REMOVED";
    public static final String c_3 = "com.morgoo.doirplugin.PACKAGE_CHANGED";
    public static final String d_2 = "com.morgoo.doirplugin.PACKAGE_REPLACED";
    /** Sent when the engine starts a process for an app of the docker. */
    public static final String ACTION_PROCESS_START = "com.morgoo.doirplugin.PLUGIN_UPGRADE_ON_PROCESS_START";

    /** Install flag: replace a package already in the docker (the system's value). */
    public static final int INSTALL_REPLACE_EXISTING = 2;
    /** Delete flag: keep the app's data in the docker (the system's value). */
    public static final int DELETE_KEEP_DATA = 1;

    public static final int INSTALL_TYPE_NONE = -1;
    public static final int INSTALL_TYPE_FROM_SYSTEM = 1;
    public static final int INSTALL_TYPE_FROM_FILE = 2;

    public static final int INSTALL_SUCCEEDED = 0;
    public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    public static final int INSTALL_FAILED_NOT_READY = -3;
    public static final int INSTALL_FAILED_COPY = -4;

    /** Launch results, the values MSPluginManager names. */
    private static final int LAUNCH_SUCCESS = 0;
    private static final int LAUNCH_FAIL = -1;
    private static final int LAUNCH_PACKAGE_NOT_FOUND = -3;
    private static final int LAUNCH_PACKAGE_UPGRADING = 1;
    private static final int LAUNCH_PACKAGE_INSTALLING = 2;

    private static final String[] GOOGLE_FRAMEWORK = {
            "com.google.android.gsf", "com.google.android.gms", "com.android.vending"};

    private static final int PACKAGE_INFO_FLAGS = PackageManager.GET_META_DATA
            | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS;

    /** The engine of the running app: a new application (process) starts with an empty docker. */
    private static j instance;
    private Context app;

    private static class Entry {
        PackageInfo info;
        int installType;
        File apkFile;
    }

    private final Object lock = new Object();
    /** userId -> package name -> installed package. */
    private final Map<Integer, Map<String, Entry>> packages = new HashMap<Integer, Map<String, Entry>>();
    /** "userId/package" -> true while upgrading, false while installing a new package. */
    private final Map<String, Boolean> installing = new HashMap<String, Boolean>();
    private final Set<String> running = new HashSet<String>();
    private final Set<String> forceKilled = new HashSet<String>();
    private final Set<String> frozen = new HashSet<String>();
    private final Map<String, Integer> interceptStates = new LinkedHashMap<String, Integer>();
    private final Map<String, IBinder> mainBinders = new HashMap<String, IBinder>();
    /** processName -> plugin package -> binder. */
    private final Map<String, Map<String, IBinder>> pluginBinders = new HashMap<String, Map<String, IBinder>>();
    private final Map<Integer, List<INotificationInterface>> notificationListeners = new HashMap<Integer, List<INotificationInterface>>();
    private final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
    private String upgradeControlConfig;
    private int pendingOperations;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "docker-installer");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized j c() {
        if (instance == null || instance.app != context()) {
            instance = new j();
            instance.app = context();
        }
        return instance;
    }

    private static Context context() {
        return PluginApplication.getAppContext();
    }

    private static String key(int userId, String pkg) {
        return userId + "/" + pkg;
    }

    private Entry entry(String pkg, int userId) {
        synchronized (lock) {
            Map<String, Entry> table = packages.get(userId);
            return table != null && pkg != null ? table.get(pkg) : null;
        }
    }

    private Map<String, Entry> table(int userId) {
        Map<String, Entry> table = packages.get(userId);
        if (table == null) {
            table = new LinkedHashMap<String, Entry>();
            packages.put(userId, table);
        }
        return table;
    }

    // ---- files of the docker ----

    private static File dockerDir() {
        return context().getDir("docker", Context.MODE_PRIVATE);
    }

    /** The app's data directory in the docker; its "cache" subdirectory holds the cache. */
    public static File getDataDir(String pkg, int userId) {
        return new File(new File(new File(dockerDir(), "data"), String.valueOf(userId)), pkg);
    }

    /** The copy of an APK the docker installed from a file, or null. */
    public File getApkFile(String pkg, int userId) {
        Entry e = entry(pkg, userId);
        return e != null ? e.apkFile : null;
    }

    /** Every package installed in the docker, by user space. */
    public Map<Integer, List<String>> getAllPackages() {
        Map<Integer, List<String>> all = new LinkedHashMap<Integer, List<String>>();
        synchronized (lock) {
            for (Map.Entry<Integer, Map<String, Entry>> e : packages.entrySet()) {
                all.put(e.getKey(), new ArrayList<String>(e.getValue().keySet()));
            }
        }
        return all;
    }

    // ---- binders ----

    public IBinder a(String pluginPkg, String pkg, String processName, int userId) {
        synchronized (lock) {
            if (processName != null) {
                return mainBinders.get(pluginPkg + "|" + processName + "|" + userId);
            }
            for (Map.Entry<String, IBinder> e : mainBinders.entrySet()) {
                if (e.getKey().startsWith(pluginPkg + "|") && e.getKey().endsWith("|" + userId)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    public void a(String pluginPkg, IBinder binder, String processName, int userId) {
        synchronized (lock) {
            mainBinders.put(pluginPkg + "|" + (processName != null ? processName : "") + "|" + userId, binder);
        }
    }

    public void a(String pluginPkg, IBinder binder, int userId) {
        a(pluginPkg, binder, null, userId);
    }

    public void a(String pluginPkg, String processName, int userId) {
        synchronized (lock) {
            mainBinders.remove(pluginPkg + "|" + (processName != null ? processName : "") + "|" + userId);
        }
    }

    public void h(String pluginPkg, int userId) {
        synchronized (lock) {
            List<String> keys = new ArrayList<String>(mainBinders.keySet());
            for (String k : keys) {
                if (k.startsWith(pluginPkg + "|") && k.endsWith("|" + userId)) {
                    mainBinders.remove(k);
                }
            }
        }
    }

    public void a(String pluginPkg, String processName, IBinder binder) {
        synchronized (lock) {
            Map<String, IBinder> binders = pluginBinders.get(processName);
            if (binders == null) {
                binders = new HashMap<String, IBinder>();
                pluginBinders.put(processName, binders);
            }
            binders.put(pluginPkg, binder);
        }
    }

    public void a(String processName, String pluginPkg) {
        synchronized (lock) {
            Map<String, IBinder> binders = pluginBinders.get(processName);
            if (binders != null) {
                binders.remove(pluginPkg);
            }
        }
    }

    // ---- install state ----

    public int j(String pkg, int userId) {
        Entry e = entry(pkg, userId);
        return e != null ? e.installType : INSTALL_TYPE_NONE;
    }

    public boolean e(String pkg, int userId) {
        synchronized (lock) {
            return installing.containsKey(key(userId, pkg));
        }
    }

    public boolean g() {
        synchronized (lock) {
            return pendingOperations > 0;
        }
    }

    /** By the app's label. */
    public boolean f(String name, int userId) {
        Context ctx = context();
        for (PackageInfo info : b(0, userId)) {
            CharSequence label = info.applicationInfo != null && ctx != null
                    ? info.applicationInfo.loadLabel(ctx.getPackageManager()) : null;
            if (label != null && TextUtils.equals(label.toString(), name)) {
                return true;
            }
        }
        return false;
    }

    public boolean g(String pkg, int userId) {
        return entry(pkg, userId) != null;
    }

    public List<PackageInfo> b(int flags, int userId) {
        List<PackageInfo> list = new ArrayList<PackageInfo>();
        synchronized (lock) {
            Map<String, Entry> table = packages.get(userId);
            if (table != null) {
                for (Entry e : table.values()) {
                    list.add(e.info);
                }
            }
        }
        return list;
    }

    public PackageInfo a(String pkg, int flags, int userId) {
        Entry e = entry(pkg, userId);
        return e != null ? e.info : null;
    }

    public ApplicationInfo e(String pkg, int flags, int userId) {
        Entry e = entry(pkg, userId);
        return e != null ? e.info.applicationInfo : null;
    }

    /**
     * The packages on the device that belong with pkg: those sharing its user id.
     */
    public String[] p(String pkg, int userId) {
        Context ctx = context();
        if (ctx == null || pkg == null) {
            return new String[0];
        }
        PackageManager pm = ctx.getPackageManager();
        String sharedUserId = null;
        try {
            sharedUserId = pm.getPackageInfo(pkg, 0).sharedUserId;
        } catch (PackageManager.NameNotFoundException ex) {
            Entry e = entry(pkg, userId);
            if (e != null) {
                sharedUserId = e.info.sharedUserId;
            }
        }
        List<String> relevant = new ArrayList<String>();
        if (!TextUtils.isEmpty(sharedUserId)) {
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (!pkg.equals(info.packageName) && sharedUserId.equals(info.sharedUserId)) {
                    relevant.add(info.packageName);
                }
            }
        }
        return relevant.toArray(new String[relevant.size()]);
    }

    // ---- install / delete ----

    /**
     * Installs the APK at path. Without INSTALL_REPLACE_EXISTING in flags a package already in the
     * docker is refused.
     */
    public int a(final String path, final int flags, final IPackageInstallCallback callback, final int userId) {
        Context ctx = context();
        PackageInfo info = null;
        if (ctx != null && path != null && new File(path).isFile()) {
            info = ctx.getPackageManager().getPackageArchiveInfo(path, PACKAGE_INFO_FLAGS);
        }
        if (info == null) {
            finished(callback, path, false);
            return ctx == null ? INSTALL_FAILED_NOT_READY : INSTALL_FAILED_INVALID_APK;
        }
        if (info.applicationInfo != null) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
        }
        return install(info, new File(path), flags, callback, userId);
    }

    /**
     * Installs a package of the device into user space 0, running from the device's own APK.
     */
    public int a(PackageInfo packageInfo, IPackageInstallCallback callback, int flags) {
        if (packageInfo == null || packageInfo.packageName == null || context() == null) {
            finished(callback, packageInfo != null ? packageInfo.packageName : null, false);
            return context() == null ? INSTALL_FAILED_NOT_READY : INSTALL_FAILED_INVALID_APK;
        }
        PackageInfo info = packageInfo;
        try {
            info = context().getPackageManager().getPackageInfo(packageInfo.packageName, PACKAGE_INFO_FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            // not on the device (any more): keep what the caller gave
        }
        return install(info, null, flags, callback, 0);
    }

    private int install(final PackageInfo info, final File apk, int flags,
            final IPackageInstallCallback callback, final int userId) {
        final String pkg = info.packageName;
        final boolean replacing;
        synchronized (lock) {
            replacing = entry(pkg, userId) != null;
            if ((replacing && (flags & INSTALL_REPLACE_EXISTING) == 0) || installing.containsKey(key(userId, pkg))) {
                finished(callback, pkg, false);
                return INSTALL_FAILED_ALREADY_EXISTS;
            }
            installing.put(key(userId, pkg), replacing);
            pendingOperations++;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    started(callback, pkg);
                    File copy = null;
                    if (apk != null) {
                        File dir = new File(new File(dockerDir(), "app"), pkg);
                        dir.mkdirs();
                        copy = new File(dir, "base.apk");
                        copyWithProgress(apk, copy, callback, pkg);
                        if (info.applicationInfo != null) {
                            info.applicationInfo.sourceDir = copy.getPath();
                            info.applicationInfo.publicSourceDir = copy.getPath();
                        }
                    } else {
                        progress(callback, pkg, 100);
                    }
                    File data = getDataDir(pkg, userId);
                    new File(data, "cache").mkdirs();
                    Entry e = new Entry();
                    e.info = info;
                    e.installType = apk != null ? INSTALL_TYPE_FROM_FILE : INSTALL_TYPE_FROM_SYSTEM;
                    e.apkFile = copy;
                    synchronized (lock) {
                        // an update stops the running app, as the system does
                        running.remove(key(userId, pkg));
                        table(userId).put(pkg, e);
                    }
                    success = true;
                } catch (IOException ex) {
                    Log.e(TAG, "install " + pkg + " failed", ex);
                } finally {
                    synchronized (lock) {
                        installing.remove(key(userId, pkg));
                        pendingOperations--;
                    }
                }
                if (success) {
                    broadcast(replacing ? d_2 : a_4, pkg, userId);
                }
                finished(callback, pkg, success);
            }
        });
        return INSTALL_SUCCEEDED;
    }

    private static void copyWithProgress(File from, File to, IPackageInstallCallback callback, String pkg)
            throws IOException {
        long total = from.length();
        long done = 0;
        int reported = -1;
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 100;
                    if (percent != reported) {
                        reported = percent;
                        progress(callback, pkg, percent);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (reported != 100) {
            progress(callback, pkg, 100);
        }
    }

    /**
     * Deletes pkg from the docker; its data stays when flags has DELETE_KEEP_DATA.
     */
    public void b(final String pkg, final int flags, final IPackageInstallCallback callback, final int userId) {
        synchronized (lock) {
            if (entry(pkg, userId) == null || installing.containsKey(key(userId, pkg))) {
                finished(callback, pkg, false);
                return;
            }
            installing.put(key(userId, pkg), true);
            pendingOperations++;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                started(callback, pkg);
                Entry e;
                synchronized (lock) {
                    e = table(userId).remove(pkg);
                    running.remove(key(userId, pkg));
                    forceKilled.remove(key(userId, pkg));
                    frozen.remove(key(userId, pkg));
                }
                if (e != null && e.apkFile != null) {
                    deleteRecursive(e.apkFile.getParentFile());
                }
                if ((flags & DELETE_KEEP_DATA) == 0) {
                    deleteRecursive(getDataDir(pkg, userId));
                }
                progress(callback, pkg, 100);
                synchronized (lock) {
                    installing.remove(key(userId, pkg));
                    pendingOperations--;
                }
                broadcast(b, pkg, userId);
                finished(callback, pkg, true);
            }
        });
    }

    static void deleteRecursive(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        f.delete();
    }

    private static void started(IPackageInstallCallback callback, String pkg) {
        if (callback != null) {
            try {
                callback.onStarted(pkg);
            } catch (RemoteException e) {
                Log.e(TAG, "onStarted", e);
            }
        }
    }

    private static void progress(IPackageInstallCallback callback, String pkg, int percent) {
        if (callback != null) {
            try {
                callback.onProgress(pkg, percent);
            } catch (RemoteException e) {
                Log.e(TAG, "onProgress", e);
            }
        }
    }

    private static void finished(IPackageInstallCallback callback, String pkg, boolean success) {
        if (callback != null) {
            try {
                callback.onFinished(pkg, success);
            } catch (RemoteException e) {
                Log.e(TAG, "onFinished", e);
            }
        }
    }

    private void broadcast(String action, String pkg, int userId) {
        Context ctx = context();
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(action, Uri.fromParts("package", pkg, null));
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(Intent.EXTRA_USER, userId);
        ctx.sendBroadcast(intent);
    }

    // ---- google framework ----

    /** 1 when the whole framework is in the docker (user 0), 2 when part of it, 0 when none. */
    public int e() {
        int count = 0;
        for (String pkg : GOOGLE_FRAMEWORK) {
            if (entry(pkg, 0) != null) {
                count++;
            }
        }
        return count == 0 ? 0 : (count == GOOGLE_FRAMEWORK.length ? 1 : 2);
    }

    public void a(boolean keepData) {
        for (String pkg : GOOGLE_FRAMEWORK) {
            if (entry(pkg, 0) != null) {
                b(pkg, keepData ? DELETE_KEEP_DATA : 0, null, 0);
            }
        }
    }

    public void f() {
        Context ctx = context();
        if (ctx == null) {
            return;
        }
        for (String pkg : GOOGLE_FRAMEWORK) {
            if (entry(pkg, 0) == null) {
                try {
                    a(ctx.getPackageManager().getPackageInfo(pkg, 0), null, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // not on the device
                }
            }
        }
    }

    // ---- starting apps ----

    /** The package's launch intent from the device, when the package is in the docker. */
    public Intent l(String pkg, int userId) {
        Context ctx = context();
        if (ctx == null || entry(pkg, userId) == null) {
            return null;
        }
        return ctx.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    private static String packageOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        return intent.getPackage();
    }

    public int a(Intent intent, IBinder callerApplicationThread, int flag, Bundle options,
            IActivityCallback callback, int userId) {
        String pkg = packageOf(intent);
        Context ctx = context();
        if (ctx == null || pkg == null) {
            return LAUNCH_FAIL;
        }
        Boolean upgrading;
        synchronized (lock) {
            upgrading = installing.get(key(userId, pkg));
        }
        if (upgrading != null) {
            return upgrading ? LAUNCH_PACKAGE_UPGRADING : LAUNCH_PACKAGE_INSTALLING;
        }
        if (entry(pkg, userId) == null) {
            return LAUNCH_PACKAGE_NOT_FOUND;
        }
        Intent start = new Intent(intent);
        start.addFlags(flag | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(start, options);
        } catch (RuntimeException e) {
            Log.e(TAG, "start " + pkg + " failed", e);
            return LAUNCH_FAIL;
        }
        boolean cold;
        synchronized (lock) {
            cold = running.add(key(userId, pkg));
            forceKilled.remove(key(userId, pkg));
            frozen.remove(key(userId, pkg));
        }
        if (cold) {
            Intent processStart = new Intent(ACTION_PROCESS_START);
            processStart.putExtra(Intent.EXTRA_PACKAGE_NAME, pkg);
            processStart.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(processStart);
            Entry e = entry(pkg, userId);
            d.b(String.valueOf(e.info.applicationInfo.uid), pkg);
            if (PluginApplication.isPluginProcess()) {
                newApplication(ctx, pkg, userId);
            }
        }
        if (callback != null) {
            try {
                callback.onColdLaunch(cold, start);
                callback.onActivityCreate();
            } catch (RemoteException e) {
                Log.e(TAG, "activity callback", e);
            }
        }
        if (start.getComponent() != null) {
            MSCoreServiceInterfaceManager.reportActivityCreate(start.getComponent());
            MSCoreServiceInterfaceManager.reportActivityResume(start.getComponent());
        }
        return LAUNCH_SUCCESS;
    }

    /**
     * In a plugin process the engine makes the started app's Application, calling the StubInjector
     * before it is made and after its onCreate.
     */
    private void newApplication(Context ctx, final String pkg, int userId) {
        PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
        Entry e = entry(pkg, userId);
        if (injector == null || e == null) {
            return;
        }
        final ApplicationInfo info = new ApplicationInfo(e.info.applicationInfo);
        final Context base = new ContextWrapper(ctx) {
            @Override
            public String getPackageName() {
                return pkg;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }
        };
        injector.onPreNewApplication(getClass().getClassLoader(), info.className, base, userId);
        Application app = new Application() {
            {
                attachBaseContext(base);
            }
        };
        app.onCreate();
        injector.onPostApplicationOnCreate(app, userId);
    }

    public int a(Intent intent, IBinder callerApplicationThread, int flag, Bundle options, int userId) {
        return a(intent, callerApplicationThread, flag, options, null, userId);
    }

    /** Starts pluginName (an activity class) of pluginPkg. */
    public void a(String pluginPkg, String pluginName, Intent intent, int userId) {
        Intent start = intent != null ? new Intent(intent) : new Intent();
        if (!TextUtils.isEmpty(pluginName)) {
            start.setClassName(pluginPkg, pluginName);
        } else {
            start.setPackage(pluginPkg);
        }
        a(start, null, 0, null, userId);
    }

    public ComponentName a(Intent intent, int userId) {
        String pkg = packageOf(intent);
        Context ctx = context();
        if (ctx == null || pkg == null || entry(pkg, userId) == null) {
            return null;
        }
        ComponentName cn = ctx.startService(intent);
        if (cn != null) {
            synchronized (lock) {
                running.add(key(userId, pkg));
            }
        }
        return cn;
    }

    /** The activities of the docker's packages (for userId) that answer intent. */
    public List<ResolveInfo> a(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        Context ctx = context();
        if (ctx == null) {
            return result;
        }
        for (ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(intent, flags)) {
            if (ri.activityInfo != null && entry(ri.activityInfo.packageName, userId) != null) {
                result.add(ri);
            }
        }
        return result;
    }

    /**
     * The stand-in parses no manifests, so it knows no receiver's filters.
     */
    public List<IntentFilter> a(ActivityInfo activityInfo, int userId) {
        return new ArrayList<IntentFilter>();
    }

    public int a(int flags, Intent intent, IBinder resultTo, String resolvedType, Bundle options,
            String[] requirePermissions, int userId) {
        Context ctx = context();
        if (ctx == null || intent == null) {
            return -1;
        }
        Intent send = new Intent(intent);
        send.addFlags(flags);
        ctx.sendBroadcast(send, requirePermissions != null && requirePermissions.length > 0
                ? requirePermissions[0] : null);
        return 0;
    }

    /** No system event of that OS reaches the stand-in. */
    public boolean a(Intent intent) {
        return false;
    }

    // ---- processes ----

    public List<ActivityManager.RunningAppProcessInfo> i(String pkg, int userId) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        synchronized (lock) {
            if (running.contains(key(userId, pkg))) {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                        pkg, 0, new String[]{pkg});
                info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                list.add(info);
            }
        }
        return list;
    }

    /** Process name -> the packages running in it. */
    public Bundle c(int userId) {
        Bundle bundle = new Bundle();
        for (String pkg : runningPackages(userId)) {
            bundle.putStringArray(pkg, new String[]{pkg});
        }
        return bundle;
    }

    /** Package -> its process name. */
    public Bundle d(int userId) {
        Bundle bundle = new Bundle();
        for (String pkg : runningPackages(userId)) {
            bundle.putString(pkg, pkg);
        }
        return bundle;
    }

    private List<String> runningPackages(int userId) {
        List<String> list = new ArrayList<String>();
        String prefix = userId + "/";
        synchronized (lock) {
            for (String k : running) {
                if (k.startsWith(prefix)) {
                    list.add(k.substring(prefix.length()));
                }
            }
        }
        return list;
    }

    /** Returns the number of processes stopped. */
    public int k(String pkg, int userId) {
        synchronized (lock) {
            if (running.remove(key(userId, pkg))) {
                forceKilled.add(key(userId, pkg));
                return 1;
            }
            return 0;
        }
    }

    public void a(String pkg, boolean isPlugin, boolean needBroadcast, int userId) {
        if (k(pkg, userId) > 0 && needBroadcast) {
            Context ctx = context();
            if (ctx != null) {
                Intent intent = new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.fromParts("package", pkg, null));
                intent.setPackage(ctx.getPackageName());
                ctx.sendBroadcast(intent);
            }
        }
    }

    public boolean t(String pkg, int userId) {
        synchronized (lock) {
            return forceKilled.contains(key(userId, pkg));
        }
    }

    public void u(String pkg, int userId) {
        k(pkg, userId);
        synchronized (lock) {
            if (entry(pkg, userId) != null) {
                frozen.add(key(userId, pkg));
            }
        }
    }

    public boolean v(String pkg, int userId) {
        synchronized (lock) {
            return frozen.contains(key(userId, pkg));
        }
    }

    // ---- notifications ----

    public void a(INotificationInterface listener, int userId) {
        synchronized (lock) {
            List<INotificationInterface> list = notificationListeners.get(userId);
            if (list == null) {
                list = new ArrayList<INotificationInterface>();
                notificationListeners.put(userId, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /** The apps run through the system post their notifications there, so the docker counts none. */
    public int o(String pkg, int userId) {
        return 0;
    }

    public void g(String pkg, int state, int userId) {
        synchronized (lock) {
            if (state == 0) {
                interceptStates.remove(key(userId, pkg));
            } else {
                interceptStates.put(key(userId, pkg), state);
            }
        }
    }

    public int r(String pkg, int userId) {
        synchronized (lock) {
            Integer state = interceptStates.get(key(userId, pkg));
            return state != null ? state : 0;
        }
    }

    public List<String> e(int userId) {
        List<String> list = new ArrayList<String>();
        String prefix = userId + "/";
        synchronized (lock) {
            for (String k : interceptStates.keySet()) {
                if (k.startsWith(prefix)) {
                    list.add(k.substring(prefix.length()));
                }
            }
        }
        return list;
    }

    // ---- service connection ----

    /** The stand-in runs in the app's own process, so it is always connected. */
    public boolean b() {
        return true;
    }

    public void a(ServiceConnection conn) {
        if (conn == null) {
            return;
        }
        synchronized (lock) {
            if (connections.contains(conn)) {
                return;
            }
            connections.add(conn);
        }
        Context ctx = context();
        conn.onServiceConnected(new ComponentName(ctx != null ? ctx.getPackageName() : "",
                j.class.getName()), new Binder());
    }

    public void b(ServiceConnection conn) {
        synchronized (lock) {
            connections.remove(conn);
        }
    }

    // ---- misc ----

    public void b(String jsonStr) {
        synchronized (lock) {
            upgradeControlConfig = jsonStr;
        }
    }

    /** The plugin upgrade control config last handed to the engine, or null. */
    public String getPluginUpgradeControlConfigData() {
        synchronized (lock) {
            return upgradeControlConfig;
        }
    }

    /**
     * An app of the docker posts a notification: the listeners registered for userId decide;
     * true when one of them intercepts it.
     */
    public boolean postNotification(String pkg, int id, android.app.Notification notification, int userId) {
        List<INotificationInterface> list;
        synchronized (lock) {
            List<INotificationInterface> registered = notificationListeners.get(userId);
            list = registered != null ? new ArrayList<INotificationInterface>(registered) : new ArrayList<INotificationInterface>();
        }
        for (INotificationInterface listener : list) {
            if (listener.onNotify(pkg, id, notification, userId)) {
                return true;
            }
        }
        return false;
    }

    /** Apps run through the system keep their accounts there; the docker holds none. */
    public List<Account> f(int userId) {
        return new ArrayList<Account>();
    }

    public void b(ComponentName componentName) {
        MSCoreServiceInterfaceManager.reportActivityCreate(componentName);
    }

    public void c(ComponentName componentName) {
        MSCoreServiceInterfaceManager.reportActivityResume(componentName);
    }
}
