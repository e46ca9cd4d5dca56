/*
 * Keeps an ordered map from package name to PackageInfo for the packages listed in "pkg_list.dat"
 * that are installed, and updates it from package-added and package-removed broadcasts. The
 * singleton is built on the first getInstance call. Its constructor reads the file and then
 * registers a receiver that stays registered for the life of the process. mergeWithCache combines
 * the cached entries with a caller's list without changing the cache.
 */
package magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.DockerApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InstalledPackageCache {
    private final static String TAG = InstalledPackageCache.class.getSimpleName();
    /**
     * LinkedHashMap keeps the file's order and then the order packages were added, which sets the
     * output order of mergeWithCache.
     */
    private LinkedHashMap<String, PackageInfo> packages = new LinkedHashMap<>();

    private PackageChangeReceiver packageReceiver;

    private static InstalledPackageCache instance;

    private InstalledPackageCache() {
        loadCache();
        registerPackageReceiver();
    }

    private void loadCache() {
        // Cleared first so that the map holds only what the file lists. Each line is trimmed,
        // blank lines are skipped by cachePackage, and names of packages that aren't installed are
        // dropped.
        packages.clear();
        IoUtils.prepareFile("pkg_list.dat");
        File f = DockerApplication.getAppContext().getFileStreamPath("pkg_list.dat");
        if (f.exists() && f.isFile()) {
            PackageManager pm = DockerApplication.getAppContext().getPackageManager();
            BufferedReader reader = null;
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(f);
                reader = new BufferedReader(fileReader);
                String pkg;
                while ((pkg = reader.readLine()) != null) {
                    cachePackage(pkg.trim(), pm);
                }
            } catch (IOException ex) {
                // keep whatever was read so far
            } finally {
                IoUtils.closeQuietly(reader);
                IoUtils.closeQuietly(fileReader);
            }
        }
        if (AppConfig.DEBUG) Log.i(TAG, "init cache " + packages.size());
    }

    /**
     * Only installed packages are stored; NameNotFoundException leaves the map as it was. A name
     * already present takes the new info but keeps its original position.
     */
    private void cachePackage(@Nullable String pkg, @Nullable PackageManager pm) {
        if (!TextUtils.isEmpty(pkg)) {
            PackageInfo pInfo = null;
            try {
                // The receiver passes null, so the package manager is fetched here when needed.
                if (pm == null) {
                    pm = DockerApplication.getAppContext().getPackageManager();
                }
                pInfo = pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
            if (pInfo != null) {
                packages.put(pkg, pInfo);
            }
        }
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a "package:" data URI, and a filter with actions but no data
        // scheme would not match them.
        filter.addDataScheme("package");
        packageReceiver = new PackageChangeReceiver();
        DockerApplication.getAppContext().registerReceiver(packageReceiver, filter);
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();
            if (uri != null) {
                // For "package:com.example" this is "com.example".
                String pkg = uri.getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    if (AppConfig.DEBUG) Log.d(TAG, "package added, " + pkg);
                    // Any newly installed package is added, not only the ones the file lists;
                    // these additions exist only in memory.
                    cachePackage(pkg, null);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    if (AppConfig.DEBUG) Log.d(TAG, "package removed, " + pkg);
                    packages.remove(pkg);
                }
            }
        }
    }

    /**
     * The first call reads the file and looks up every listed package on the calling thread.
     */
    public static InstalledPackageCache getInstance() {
        if (instance == null) {
            synchronized (InstalledPackageCache.class) {
                if (instance == null) {
                    instance = new InstalledPackageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the cache, then puts each source entry by packageName: an existing name keeps its
     * position but takes the source's info, and new names are appended. E.g. cache [a, b] with
     * source [b', c] gives [a, b', c].
     */
    public List<PackageInfo> mergeWithCache(@NonNull Collection<? extends PackageInfo> source) {
        Map<String, PackageInfo> target = new LinkedHashMap<>(packages);
        for (PackageInfo pi : source) {
            target.put(pi.packageName, pi);
        }
        return new ArrayList<>(target.values());
    }
}
