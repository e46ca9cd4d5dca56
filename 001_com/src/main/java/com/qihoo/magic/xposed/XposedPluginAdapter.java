/*
 * List adapter for the plugin screen. Each row shows a plugin's icon, name, description and
 * author, plus a button whose text and action follow the plugin's state flags. Clicks are handed
 * to XposedHelper together with this adapter. The owner registers and unregisters a receiver for
 * the plugin manager's package-added broadcast. When a listed plugin shows up as install type 2,
 * the receiver reloads the list from XposedManager, notifies the view and deletes the downloaded
 * APK.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.R;
import com.qihoo.magic.xposed.XposedManager.PluginInfo;
import com.qihoo.msdocker.MSDocker;

import java.io.File;
import java.util.List;

import magic.IconLoader;
import magic.StatHelper;

class XposedPluginAdapter extends BaseAdapter {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private Context context;
    /**
     * Registered without a handler, so it runs on the main thread, where notifyDataSetChanged must
     * be called.
     */
    private BroadcastReceiver pluginInstalledReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.morgoo.doirplugin.PACKAGE_ADDED".equals(action)) {
                    // A broadcast without a data Uri makes this throw a NullPointerException,
                    // which the catch below absorbs.
                    String installPluginPkg = intent.getData().getSchemeSpecificPart();
                    if (XposedPluginAdapter.DEBUG) {
                        Log.d("xp", "onReceive: installPluginPkg = " + installPluginPkg);
                    }
                    if (!TextUtils.isEmpty(installPluginPkg)) {
                        int installType = MSDocker.pluginManager().getInstallType(installPluginPkg);
                        if (XposedPluginAdapter.DEBUG) {
                            Log.d("xp", "onReceive: installType = " + installType);
                        }
                        if (installType == 2) {
                            // This first read only checks that the package is a configured plugin.
                            // On a match, a second read supplies the new list.
                            List<PluginInfo> tempPlugins = XposedManager.getInstance().getInstalledPlugins();
                            if (tempPlugins != null) {
                                for (PluginInfo plugin : tempPlugins) {
                                    if (installPluginPkg.equals(plugin.packageName)) {
                                        XposedPluginAdapter.this.setPlugins(XposedManager.getInstance().getInstalledPlugins());
                                        XposedPluginAdapter.this.notifyDataSetChanged();
                                        // Once the install is seen, the downloaded file at
                                        // XposedHelper's path is removed; a failed delete is
                                        // silent.
                                        File appFile = new File(XposedHelper.getPluginApkPath(plugin.packageName));
                                        if (appFile.exists() && appFile.delete()) {
                                            Log.i("xp", "onReceive: del installed xp plugin " + plugin.packageName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (XposedPluginAdapter.DEBUG) {
                    Log.e("xp", "onReceive: ", e);
                }
            }
        }
    };
    private List<PluginInfo> plugins;

    XposedPluginAdapter(Context context, List<PluginInfo> plugins) {
        this.context = context;
        this.plugins = plugins;
    }

    /**
     * Does not notify the view; the caller must call notifyDataSetChanged, as the receiver does.
     */
    public void setPlugins(List<PluginInfo> plugins) {
        this.plugins = plugins;
    }

    /**
     * Returns the first plugin with that package name, or null when the list is null or the name
     * is empty.
     */
    public PluginInfo findPlugin(String pluginPkgName) {
        if (this.plugins == null || TextUtils.isEmpty(pluginPkgName)) {
            return null;
        }
        for (PluginInfo plugin : this.plugins) {
            if (pluginPkgName.equals(plugin.packageName)) {
                return plugin;
            }
        }
        return null;
    }

    public int getCount() {
        return this.plugins != null ? this.plugins.size() : 0;
    }

    /**
     * Would throw on a null list, but getCount reports 0 then, so the view never asks.
     */
    public Object getItem(int position) {
        return this.plugins.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final PluginInfo plugin;
        ViewHolder holder;
        // A recycled view that has no ViewHolder tag is inflated fresh instead of reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_xposed, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        plugin = (PluginInfo) getItem(position);
        holder.icon.setTag(plugin.packageName);
        IconLoader.getInstance().load(holder.icon, plugin.icon);
        holder.title.setText(plugin.appName);
        holder.desc.setText(plugin.desc);
        holder.author.setText(this.context.getString(R.string.xposed_plugin_author, plugin.author));
        // Re-enabled here because the downloading and installing states disable the button on rows
        // that may be recycled.
        holder.button.setEnabled(true);
        // A recycled row keeps the handlers of the plugin it showed before; each state below sets
        // its own.
        convertView.setOnClickListener(null);
        convertView.setOnLongClickListener(null);
        // Checks states in this order: downloading, installing, enabled, then installed. For
        // example, a plugin that is both installed and enabled shows the stop button.
        if (plugin.downloading || plugin.installing || plugin.installed || plugin.enabled) {
            if (plugin.downloading) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(R.string.xposed_downloading);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        XposedHelper.handleDownloadingClick((Activity) XposedPluginAdapter.this.context, plugin, XposedPluginAdapter.this);
                    }
                });
                holder.button.setEnabled(false);
            } else if (plugin.installing) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(R.string.xposed_installing);
                holder.button.setEnabled(false);
                // Fires every time the row is bound in this state, so scrolling can record the
                // event more than once.
                StatHelper.onEvent("xp_plugin_download_success", plugin.appName);
            } else if (plugin.enabled) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(R.string.xposed_stop);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        XposedHelper.stopPlugin((Activity) XposedPluginAdapter.this.context, plugin, XposedPluginAdapter.this);
                        StatHelper.onEvent("xp_plugin_stop", plugin.appName);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        XposedHelper.openPlugin(XposedPluginAdapter.this.context, plugin);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // Returns false when the plugin is not installed, so no uninstall dialog
                        // appears and the long press is not consumed.
                        if (!plugin.installed) {
                            return false;
                        }
                        XposedHelper.confirmUninstall((Activity) XposedPluginAdapter.this.context, plugin, XposedPluginAdapter.this);
                        return true;
                    }
                });
            } else {
                // Reached only when the plugin is installed but not enabled.
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(R.string.xposed_start);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        XposedHelper.startPlugin((Activity) XposedPluginAdapter.this.context, plugin, XposedPluginAdapter.this);
                        StatHelper.onEvent("xp_plugin_start", plugin.appName);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        XposedHelper.showPluginDetail((Activity) XposedPluginAdapter.this.context, plugin);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (!plugin.installed) {
                            return false;
                        }
                        XposedHelper.confirmUninstall((Activity) XposedPluginAdapter.this.context, plugin, XposedPluginAdapter.this);
                        return true;
                    }
                });
            }
        } else {
            // View.INVISIBLE keeps the button's space in the row layout.
            holder.button.setVisibility(View.INVISIBLE);
            // Only the detail page opens here; the long-click handler was cleared above.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    XposedHelper.showPluginDetail((Activity) XposedPluginAdapter.this.context, plugin);
                }
            });
        }
        return convertView;
    }

    /**
     * Registered on the application context, so the unregister call must use that same context.
     * Without the "package" data scheme, broadcasts carrying package Uris would not match the
     * filter.
     */
    void registerPluginInstalledReceiver() {
        IntentFilter installFilter = new IntentFilter("com.morgoo.doirplugin.PACKAGE_ADDED");
        installFilter.addDataScheme("package");
        DockerApplication.getAppContext().registerReceiver(this.pluginInstalledReceiver, installFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * logged instead of propagated.
     */
    void unregisterPluginInstalledReceiver() {
        try {
            DockerApplication.getAppContext().unregisterReceiver(this.pluginInstalledReceiver);
        } catch (Exception e) {
            Log.e("xp", "unregisterPluginInstalledReceiver: ", e);
        }
    }

    /**
     * Views looked up once per inflated row and kept as that row's tag.
     */
    class ViewHolder {
        Button button;
        TextView desc;
        ImageView icon;
        TextView title;
        TextView author;

        ViewHolder(View root) {
            this.icon = (ImageView) root.findViewById(R.id.plugin_icon);
            this.title = (TextView) root.findViewById(R.id.plugin_title);
            this.author = (TextView) root.findViewById(R.id.plugin_author);
            this.desc = (TextView) root.findViewById(R.id.plugin_desc);
            this.button = (Button) root.findViewById(R.id.plugin_btn);
        }
    }
}
