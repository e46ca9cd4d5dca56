/*
 * Grid adapter for choosing which plugin updates to apply. Each cell shows the icon read from the
 * plugin's APK at sourcePath, its name, and a checkbox bound to the PluginInfo's selected flag.
 * Entries from XposedManager.getUpdatablePlugins arrive with selected true and sourcePath set, so
 * every cell starts ticked. getSelectedPlugins returns whatever is still ticked, in list order.
 */
package com.qihoo.magic.xposed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magic.R;
import com.qihoo.magic.xposed.XposedManager.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public class XposedUpgradeAdapter extends BaseAdapter {
    private Context context;
    private List<PluginInfo> plugins;

    public XposedUpgradeAdapter(Context context, List<PluginInfo> plugins) {
        this.context = context;
        this.plugins = plugins;
    }

    /**
     * Reads the flags the checkboxes wrote. Returns an empty list, not null, when nothing is
     * ticked or plugins is null.
     */
    public List<PluginInfo> getSelectedPlugins() {
        List<PluginInfo> selected = new ArrayList();
        if (this.plugins != null) {
            for (int i = 0; i < this.plugins.size(); i++) {
                if (this.plugins.get(i).selected) {
                    selected.add(this.plugins.get(i));
                }
            }
        }
        return selected;
    }

    public int getCount() {
        return this.plugins != null ? this.plugins.size() : 0;
    }

    public Object getItem(int position) {
        return this.plugins.get(position);
    }

    public long getItemId(int position) {
        // Unlike XposedPluginAdapter, the position serves as the id, so ids differ per cell.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final PluginInfo plugin;
        UpgradeViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.grid_item_xposed_upgrade, null);
            holder = new UpgradeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UpgradeViewHolder) convertView.getTag();
        }
        plugin = (PluginInfo) getItem(position);
        // Parses the APK on every bind, on the calling thread. When the file cannot be read, the
        // drawable is null and the cell shows no icon.
        holder.icon.setImageDrawable(loadArchiveIcon(plugin.sourcePath, this.context));
        holder.title.setText(plugin.appName);
        // the listener of the plugin the recycled row showed before must not hear this state
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(plugin.selected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight into the shared PluginInfo, so the choice lives in the data and
                // survives view recycling.
                plugin.selected = isChecked;
            }
        });
        return convertView;
    }

    /**
     * For an uninstalled archive, getApplicationIcon loads resources
     * from sourceDir and publicSourceDir, so both are pointed at the file. Returns null on any
     * failure.
     */
    private Drawable loadArchiveIcon(String archiveFilePath, Context context) {
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                appInfo.sourceDir = archiveFilePath;
                appInfo.publicSourceDir = archiveFilePath;
                drawable = pm.getApplicationIcon(appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Views for one grid cell, looked up once and stored as the cell's tag.
     */
    class UpgradeViewHolder {
        CheckBox checkBox;
        ImageView icon;
        TextView title;

        UpgradeViewHolder(View root) {
            this.icon = (ImageView) root.findViewById(R.id.picture);
            this.title = (TextView) root.findViewById(R.id.text);
            this.checkBox = (CheckBox) root.findViewById(R.id.chkbox);
        }
    }
}
