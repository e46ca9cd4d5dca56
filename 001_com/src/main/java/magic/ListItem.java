/*
 * Base type for grid entries: each subclass returns one of the five distinct TYPE constants, for
 * example TYPE_PLUGIN (2) for PluginItem.
 */
package magic;

/**
 * An item of the main grid. The grid dispatches taps on the item's class; getType names the kind.
 */
public abstract class ListItem {

    public static final int TYPE_XPOSED = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_PLUGIN = 2;
    public static final int TYPE_ENTRY = 3;
    public static final int TYPE_TOOLBOX = 4;

    public abstract int getType();
}
