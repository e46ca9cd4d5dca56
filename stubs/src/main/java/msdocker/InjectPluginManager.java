/* Stand-in for the container engine (host program): registers plugins to inject into the engine's
 * processes and injects them. An injection succeeds (0) when the plugin is registered and its
 * package is installed on the device or in the docker; -1 means not registered, -2 package
 * missing. */
package msdocker;

import android.content.Context;
import android.content.pm.PackageManager;

import com.morgoo.droidplugin.PluginApplication;
import com.morgoo.droidplugin.pm.j;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InjectPluginManager {

    public static final int INJECT_SUCCESS = 0;
    public static final int INJECT_NOT_REGISTERED = -1;
    public static final int INJECT_PACKAGE_MISSING = -2;

    private static final InjectPluginManager INSTANCE = new InjectPluginManager();

    private final Map<String, String[]> registered = new HashMap<String, String[]>();
    private final Set<String> injected = new HashSet<String>();

    public static InjectPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * name: the plugin's key; pkg: its package; processName: the process it is for.
     */
    public synchronized void registerInjectPlugin(String name, String pkg, int type, String processName) {
        registered.put(name, new String[]{pkg, String.valueOf(type), processName});
    }

    public synchronized int injectPluginDexIfNeeded(String name, boolean removeAll) {
        if (removeAll) {
            injected.clear();
        }
        String[] plugin = registered.get(name);
        if (plugin == null) {
            return INJECT_NOT_REGISTERED;
        }
        if (injected.contains(name)) {
            return INJECT_SUCCESS;
        }
        if (!isPackagePresent(plugin[0])) {
            return INJECT_PACKAGE_MISSING;
        }
        injected.add(name);
        return INJECT_SUCCESS;
    }

    private static boolean isPackagePresent(String pkg) {
        Context context = PluginApplication.getAppContext();
        if (context != null) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not on the device
            }
        }
        return j.c().j(pkg, 0) != j.INSTALL_TYPE_NONE;
    }
}
