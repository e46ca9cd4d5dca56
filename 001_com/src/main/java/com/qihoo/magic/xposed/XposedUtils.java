package com.qihoo.magic.xposed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo.msdocker.MSDocker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import magic.DeviceInfo;
import magic.IoUtils;

/**
 * Xposed helpers: module archives, md5, and handing modules to the engine, which injects their
 * code into the app's process.
 */
public class XposedUtils {
    private static final String TAG = "XposedUtils";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /** the file in a module's apk that lists its entry classes */
    private static final String XPOSED_INIT = "assets/xposed_init";

    private static List<PackageInfo> loadedModules = new ArrayList<PackageInfo>();

    public static boolean isSupported() {
        return !DeviceInfo.isXposedDisabled();
    }

    /** Switches Xposed on for this install: its working directory is made. */
    public static void prepare(Context context) {
        File dir = getXposedDir(context);
        boolean ready = dir.isDirectory() || dir.mkdirs();
        if (DEBUG) Log.d(TAG, "prepare: " + dir + " " + ready);
    }

    private static File getXposedDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "xposed");
    }

    /** Lower-case hex md5 of the file, or null when it cannot be read. */
    public static String getFileMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    public static PackageInfo getArchivePackageInfo(Context context, String path) {
        return XposedPluginManager.getArchivePackageInfo(context, path);
    }

    /** True when the Xposed framework itself runs in this process. */
    public static boolean isXposedRunning() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** True when this app loads modules itself: supported here and prepared. */
    public static boolean isXposedEnabled(Context context) {
        return isSupported() && getXposedDir(context).isDirectory();
    }

    /** Loads the modules through the engine; returns those whose code was injected. */
    public static ArrayList<PackageInfo> loadModules(Context hostContext, Context xpContext,
            ArrayList<PackageInfo> modules) {
        ArrayList<PackageInfo> loaded = new ArrayList<PackageInfo>();
        String processName = xpContext.getApplicationInfo().processName;
        for (PackageInfo module : modules) {
            String apkPath = module.applicationInfo != null ? module.applicationInfo.publicSourceDir : null;
            List<String> entries = readEntryClasses(apkPath);
            if (entries.isEmpty()) {
                if (DEBUG) Log.d(TAG, "loadModules: no entry classes in " + module.packageName);
                continue;
            }
            try {
                MSDocker.pluginManager().registerInjectPlugin(apkPath, module.packageName,
                        module.versionCode, processName, 0);
                int result = MSDocker.pluginManager().injectPluginDexIfNeeded(apkPath, 0, false);
                if (DEBUG) Log.d(TAG, "loadModules: " + module.packageName + " " + entries + " -> " + result);
                if (result == 0) {
                    loaded.add(module);
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
            }
        }
        loadedModules = loaded;
        return loaded;
    }

    /** With the framework running, the modules are injected the same way. */
    public static ArrayList<PackageInfo> loadModulesInXposed(Context hostContext, Context xpContext,
            ArrayList<PackageInfo> modules) {
        return loadModules(hostContext, xpContext, modules);
    }

    /** Hands over the modules the last load put into this process (empty when none since). */
    static List<PackageInfo> takeLoadedModules() {
        List<PackageInfo> modules = loadedModules;
        loadedModules = new ArrayList<PackageInfo>();
        return modules;
    }

    /** The entry classes a module's apk lists, one a line; '#' starts a comment. */
    private static List<String> readEntryClasses(String apkPath) {
        List<String> entries = new ArrayList<String>();
        if (TextUtils.isEmpty(apkPath)) {
            return entries;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            ZipEntry entry = zip.getEntry(XPOSED_INIT);
            if (entry != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        entries.add(line);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
        return entries;
    }
}
