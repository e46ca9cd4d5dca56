/*
 * Immutable grid entry: a public final package name plus title and icon resource ids. It always
 * reports TYPE_PLUGIN, so the grid can tell it apart from other entries.
 */
package magic;

/**
 * A plugin shown on the grid; PluginLauncher starts it by its package name.
 */
public class PluginItem extends ListItem {

    public final String packageName;
    public final int titleRes;
    public final int iconRes;

    public PluginItem(String packageName, int titleRes, int iconRes) {
        this.packageName = packageName;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    @Override
    public int getType() {
        return TYPE_PLUGIN;
    }
}
