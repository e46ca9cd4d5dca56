/* Stand-in for the container engine (host program): storage figures of the docker. An app's code
 * is the APK copy the docker installed from a file, its data the app's directory in the docker,
 * its cache that directory's "cache" subdirectory. Sizes are in bytes. */
package msdocker;

import android.content.Context;
import android.os.Bundle;

import com.morgoo.droidplugin.PluginApplication;
import com.morgoo.droidplugin.pm.j;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DockerStorageManager {

    public static final String KEY_CODE_SIZE = "code_size";
    public static final String KEY_DATA_SIZE = "data_size";
    public static final String KEY_CACHE_SIZE = "cache_size";

    /** Everything the docker holds on disk, all users together. */
    public static long getDockerDataSize() {
        Context context = PluginApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return sizeOf(context.getDir("docker", Context.MODE_PRIVATE));
    }

    /** Package name -> that package's figures (as getAppStorageInfo), all users added together. */
    public static Bundle getAllAppStorageInfo() {
        Bundle all = new Bundle();
        for (Map.Entry<Integer, List<String>> e : j.c().getAllPackages().entrySet()) {
            for (String pkg : e.getValue()) {
                Bundle info = getAppStorageInfo(pkg, e.getKey());
                Bundle sum = all.getBundle(pkg);
                if (sum != null) {
                    for (String key : new String[]{KEY_CODE_SIZE, KEY_DATA_SIZE, KEY_CACHE_SIZE}) {
                        info.putLong(key, info.getLong(key) + sum.getLong(key));
                    }
                }
                all.putBundle(pkg, info);
            }
        }
        return all;
    }

    /** Null when the package is not in the docker for userId. */
    public static Bundle getAppStorageInfo(String pkgName, int userId) {
        if (j.c().j(pkgName, userId) == j.INSTALL_TYPE_NONE) {
            return null;
        }
        File data = j.getDataDir(pkgName, userId);
        long cache = sizeOf(new File(data, "cache"));
        Bundle info = new Bundle();
        info.putLong(KEY_CODE_SIZE, sizeOf(j.c().getApkFile(pkgName, userId)));
        info.putLong(KEY_DATA_SIZE, sizeOf(data) - cache);
        info.putLong(KEY_CACHE_SIZE, cache);
        return info;
    }

    /** Empties the app's data directory, cache included. */
    public static boolean clearDataStorage(String pkgName, int userId) {
        if (j.c().j(pkgName, userId) == j.INSTALL_TYPE_NONE) {
            return false;
        }
        File data = j.getDataDir(pkgName, userId);
        boolean ok = clear(data);
        new File(data, "cache").mkdirs();
        return ok;
    }

    public static boolean clearCacheStorage(String pkgName, int userId) {
        if (j.c().j(pkgName, userId) == j.INSTALL_TYPE_NONE) {
            return false;
        }
        return clear(new File(j.getDataDir(pkgName, userId), "cache"));
    }

    private static boolean clear(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        children = dir.listFiles();
        return children == null || children.length == 0;
    }

    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        f.delete();
    }

    private static long sizeOf(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += sizeOf(c);
            }
        }
        return size;
    }
}
