/*
 * Answers yes/no questions about shortcuts by delegating to PackageHelper and the docker's plugin
 * manager; none of the methods keeps any state.
 */
package magic;

import com.qihoo.magic.DockerApplication;
import com.qihoo.msdocker.MSDocker;

/**
 * Shortcut facts for the grid's menu and the shortcut assistant.
 */
public class ShortcutUtil {

    /**
     * Google framework packages get no shortcut of their own (and keep the system's on delete), so
     * the shortcut entries are hidden for them.
     */
    public static boolean isShortcutHidden(String packageName) {
        // Only the package name is checked; nothing here looks at whether a shortcut actually
        // exists.
        return PackageHelper.isGmsPackageName(packageName);
    }

    /**
     * Whether the app the helper opens is installed in the docker (user space 0).
     */
    public static boolean isAppInstalled(ShortcutApp app) {
        // Any install type other than -1 counts as installed, and the lookup is fixed to user
        // space 0.
        return MSDocker.pluginManager().getInstallType(app.avatarPackage, 0) != -1;
    }

    /**
     * The shortcut of WeChat or QQ is the launcher icon of its helper app, so it exists while the
     * helper is installed on the device.
     */
    public static boolean hasShortcut(ShortcutApp app) {
        return PackageHelper.isPackageInstalled(DockerApplication.getAppContext(), app.shortcutPackage);
    }

    /**
     * Gives the same answer as hasShortcut, so either name can be used.
     */
    public static boolean isShortcutInstalled(ShortcutApp app) {
        return hasShortcut(app);
    }
}
