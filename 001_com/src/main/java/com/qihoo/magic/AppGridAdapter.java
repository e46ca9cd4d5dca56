/*
 * Binds one page's list items to grid cells. Each item type gets either a single icon with a label
 * or, for a toolbox, a nested grid of tool icons. The items list and the pending-package map are
 * held by reference and never modified here, so the caller's changes show on the next bind.
 * Tagging each cell with its item lets click handlers recover what was tapped.
 */
package com.qihoo.magic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magic.toolbox.ToolBoxItem;
import com.qihoo.magic.view.state.AppState;
import com.qihoo.magic.xposed.R;
import com.qihoo.magic.xposed.XposedListItem;

import java.util.List;
import java.util.Map;

import magic.AppItem;
import magic.EntryItem;
import magic.ListItem;
import magic.PluginItem;
import magic.ShortcutCreator;

/**
 * The cells of one grid page. Each cell's view tag is its item; a toolbox cell shows its tools'
 * icons in the small grid R.id.grid_view, the others an icon. An app still pending is drawn faded
 * with the pending label.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ListItem> items;
    /**
     * Maps package names to states. Only INSTALLING changes how a cell is drawn, and a package
     * absent from the map is drawn normally.
     */
    private final Map<String, AppState> pendingPackages;

    /**
     * fragment is the page that shows the cells, or null when the cells are not on a page.
     */
    public AppGridAdapter(Context context, List<ListItem> items, Fragment fragment,
                          Map<String, AppState> pendingPackages) {
        // Nothing is copied, so later edits to the caller's list or map appear on the next redraw.
        this.context = context;
        this.items = items;
        this.pendingPackages = pendingPackages;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_app, parent, false);
        }
        ListItem item = getItem(position);
        view.setTag(item);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        GridView toolsView = (GridView) view.findViewById(R.id.grid_view);
        TextView text = (TextView) view.findViewById(R.id.text);
        View newFlag = view.findViewById(R.id.new_flag);

        // These resets undo what the branches below change. Otherwise a recycled cell last used
        // for a toolbox would keep its icon hidden and its tool grid and new flag shown, and one
        // last used for an installing app would stay faded.
        icon.setVisibility(View.VISIBLE);
        toolsView.setVisibility(View.GONE);
        newFlag.setVisibility(View.GONE);
        icon.setAlpha(1f);

        if (item instanceof AppItem) {
            PackageInfo info = ((AppItem) item).packageInfo;
            // Label and icon are fetched through ShortcutCreator by package name rather than read
            // from the PackageInfo.
            text.setText(ShortcutCreator.getAppLabel(context, info.packageName, 0));
            icon.setImageDrawable(ShortcutCreator.getAppIcon(context, info.packageName, 0));
            AppState state = pendingPackages.get(info.packageName);
            // An installing app is drawn at 40% opacity with the installing text as its label. Any
            // other state, or none, keeps the normal label and the full opacity set above.
            if (state == AppState.INSTALLING) {
                icon.setAlpha(0.4f);
                text.setText(R.string.app_installing);
            }
        } else if (item instanceof XposedListItem) {
            XposedListItem xposed = (XposedListItem) item;
            icon.setImageResource(xposed.getIconRes());
            // A pending update swaps only the title; the icon stays the same.
            text.setText(xposed.hasPendingUpdate ? xposed.getUpgradeTitleRes() : xposed.getTitleRes());
        } else if (item instanceof ToolBoxItem) {
            ToolBoxItem box = (ToolBoxItem) item;
            icon.setVisibility(View.GONE);
            toolsView.setVisibility(View.VISIBLE);
            // A new nested adapter is made on every bind, so a recycled cell always shows the
            // tools of its current toolbox.
            toolsView.setAdapter(new ToolIconAdapter(box.tools));
            text.setText(box.titleRes);
            // Only toolboxes can show the new flag; every other type keeps it hidden from the
            // reset above.
            newFlag.setVisibility(box.hasNewFlag() ? View.VISIBLE : View.GONE);
        } else if (item instanceof EntryItem) {
            icon.setImageResource(((EntryItem) item).iconRes);
            text.setText(((EntryItem) item).titleRes);
        } else if (item instanceof PluginItem) {
            icon.setImageResource(((PluginItem) item).iconRes);
            text.setText(((PluginItem) item).titleRes);
        }
        return view;
    }

    /**
     * The small icons of a toolbox's tools.
     */
    private class ToolIconAdapter extends BaseAdapter {

        private final List<ListItem> tools;

        ToolIconAdapter(List<ListItem> tools) {
            this.tools = tools;
        }

        @Override
        public int getCount() {
            return tools.size();
        }

        @Override
        public Object getItem(int position) {
            return tools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells here are plain ImageViews, so a recycled view can be cast directly.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                // Tool icons are half the system app icon size, rounded down. For example, a
                // dimension of 48 px gives 24×24 cells, and 47 px gives 23×23.
                int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) / 2;
                view = new ImageView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            ListItem tool = tools.get(position);
            if (tool instanceof EntryItem) {
                view.setImageResource(((EntryItem) tool).iconRes);
            } else if (tool instanceof PluginItem) {
                view.setImageResource(((PluginItem) tool).iconRes);
            }
            return view;
        }
    }
}
