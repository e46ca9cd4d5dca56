package com.qihoo.magic.xposed;

import magic.ListItem;

public class XposedListItem extends ListItem {

    private int iconRes;
    private int titleRes;
    private int upgradeTitleRes;
    /** Set when the grid loads its items: an installed plugin's apk differs from the config. */
    public boolean hasPendingUpdate;

    /**
     * An id of zero or below falls back to the default resource.
     */
    public int getIconRes() {
        return iconRes > 0 ? iconRes : R.drawable.xposed_icon;
    }

    public int getTitleRes() {
        return titleRes > 0 ? titleRes : R.string.xposed_plugin;
    }

    public int getUpgradeTitleRes() {
        return upgradeTitleRes > 0 ? upgradeTitleRes : R.string.xposed_upgrade_new;
    }

    @Override
    public int getType() {
        // Every item of this class reports type 0.
        return 0;
    }
}
