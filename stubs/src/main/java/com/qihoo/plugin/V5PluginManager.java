/* Stand-in for the container engine (host program): the V5 plugin loader. A V5 plugin is an
 * existing .apk or .jar file; "loading" one records it, since the stand-in loads no code. */
package com.qihoo.plugin;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class V5PluginManager {

    private static final V5PluginManager INSTANCE = new V5PluginManager();

    private final Set<String> plugins = new LinkedHashSet<String>();

    public static V5PluginManager getInstance() {
        return INSTANCE;
    }

    public static boolean isV5PluginPath(String filePath) {
        if (filePath == null) {
            return false;
        }
        String name = filePath.toLowerCase();
        return (name.endsWith(".apk") || name.endsWith(".jar")) && new File(filePath).isFile();
    }

    public void newV5Plugin(String pluginPath) {
        if (isV5PluginPath(pluginPath)) {
            synchronized (plugins) {
                plugins.add(pluginPath);
            }
        }
    }
}
