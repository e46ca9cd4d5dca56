/*
 * A ListItem of type TYPE_TOOLBOX whose key, title resource and tool list are fixed at
 * construction; only the new flag changes, and clearNewFlag can only turn it off.
 */
package com.qihoo.magic.toolbox;

import java.util.List;

import magic.ListItem;

/**
 * A folder of tools on the grid. It carries a "new" flag until the user first opens it.
 */
public class ToolBoxItem extends ListItem {

    public final String key;
    public final int titleRes;
    public final List<ListItem> tools;
    /**
     * Kept only in memory here; ToolBoxManager.saveNewFlags writes it out under the key.
     */
    private boolean newFlag;

    public ToolBoxItem(String key, int titleRes, List<ListItem> tools, boolean newFlag) {
        this.key = key;
        this.titleRes = titleRes;
        this.tools = tools;
        this.newFlag = newFlag;
    }

    public boolean hasNewFlag() {
        return newFlag;
    }

    public void clearNewFlag() {
        newFlag = false;
    }

    @Override
    public int getType() {
        return TYPE_TOOLBOX;
    }
}
