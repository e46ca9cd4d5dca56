/*
 * Splits plugin entries into a two-group expandable list: group 0 holds entries whose installed
 * flag is set, and group 1 holds the rest. The constructor and setData both do this split.
 * getChildView binds one entry into a recycled row through ViewHolder. The broadcast receiver is
 * added and removed by the two register methods. When an added package matches an installed
 * plugin, it reloads the lists, refreshes the view and deletes that plugin's stub APK.
 */
package com.qihoo.magic.xposed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.xposed.XposedPluginManager2.PluginInfo;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.MSPluginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import magic.ImageLoader;

/**
 * 插件列表，分为已安装和未安装两个分组
 */
class PluginListAdapter extends BaseExpandableListAdapter {

    /**
     * Gates the debug-only log lines in the receiver.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    private Context context;

    /**
     * Children of group 0. Each PluginInfo goes into exactly one of the two lists, chosen by its
     * installed flag at fill time.
     */
    private List<PluginInfo> installed = new ArrayList<PluginInfo>();

    /**
     * Children of group 1, meaning every entry whose installed flag was false when the lists were
     * filled.
     */
    private List<PluginInfo> notInstalled = new ArrayList<PluginInfo>();

    /**
     * A null list leaves both groups empty. Within each group, entries keep the order they had in
     * infoList.
     */
    PluginListAdapter(Context context, List<PluginInfo> infoList) {
        this.context = context;
        if (infoList != null) {
            for (PluginInfo val : infoList) {
                if (val.installed) {
                    installed.add(val);
                } else {
                    notInstalled.add(val);
                }
            }
        }
    }

    /**
     * Replaces both groups in place but does not tell the view. Callers must call
     * notifyDataSetChanged afterwards, as the receiver does.
     */
    public void setData(List<PluginInfo> infoList) {
        installed.clear();
        notInstalled.clear();
        if (infoList != null) {
            for (PluginInfo val : infoList) {
                if (val.installed) {
                    installed.add(val);
                } else {
                    notInstalled.add(val);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        // 已安装和未安装2个分组
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any position other than 0 maps to the not-installed list, so only 0 and 1 are
        // meaningful.
        return groupPosition == 0 ? installed.size() : notInstalled.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups carry no data object; getGroupView builds the title and count from the position
        // alone.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition must be below the size of that group's list, or the List get call throws
        // IndexOutOfBoundsException.
        return groupPosition == 0 ? installed.get(childPosition) : notInstalled.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index within its group, so the first child of each group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
        // 是否针对内容重用Id
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
        // listView是否能选中
    }

    // 设置Group布局的
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a fresh group view on every call and ignores convertView, so no state carries
        // between calls.
        View v = LayoutInflater.from(context).inflate(R.layout.list_group_item_xposed, null);

        TextView tv = (TextView) v.findViewById(R.id.tv_group_title);
        if (groupPosition == 0) {
            tv.setText(R.string.xposed_list_group_install);
        } else {
            tv.setText(R.string.xposed_list_group_notinstall);
        }

        tv = (TextView) v.findViewById(R.id.tv_group_count);
        // Shows the group's child count; for example, 3 installed plugins show "3". Concatenating
        // with "" makes it a string, because setText(int) would treat the number as a resource id.
        tv.setText("" + getChildrenCount(groupPosition));

        return v;
    }

    // 设置列表上的应用
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        // A row view without a ViewHolder tag is treated as not recycled and is inflated again.
        if (convertView == null || null == convertView.getTag()) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_xposed, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PluginInfo item = (PluginInfo) getChild(groupPosition, childPosition);
        // The icon view is tagged with this row's package name before the image request, so a
        // recycled view carries the current entry.
        holder.icon.setTag(item.pkgName);
        ImageLoader.getInstance().displayImage(holder.icon, item.icon);
        holder.title.setText(item.appName);
        holder.desc.setText(item.desc);
        holder.author.setText(context.getString(R.string.xposed_plugin_author, item.author));
        // The update marker shows only for installed entries that need an update. The else branch
        // hides it again on recycled rows that showed it before.
        if (item.installed && item.needsUpdate) {
            holder.redHot.setVisibility(View.VISIBLE);
        } else {
            holder.redHot.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the five child views of list_item_xposed so a recycled row does not repeat the
     * findViewById lookups.
     */
    class ViewHolder {

        ImageView icon;

        TextView title; // name

        TextView desc;

        TextView author;

        TextView redHot;

        ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.plugin_icon);
            title = (TextView) v.findViewById(R.id.plugin_title);
            author = (TextView) v.findViewById(R.id.plugin_author);
            desc = (TextView) v.findViewById(R.id.plugin_desc);
            redHot = (TextView) v.findViewById(R.id.img_red_hot_2);
        }
    }

    /**
     * Registers on the application context, so the receiver stays active beyond any single screen
     * until unregisterPluginInstalledReceiver runs.
     */
    void registerPluginInstalledReceiver() {
        IntentFilter filter = new IntentFilter(MSPluginManager.ACTION_PACKAGE_ADDED);
        // An IntentFilter with no data scheme matches only intents that carry no data. Adding
        // "package" lets intents with a package: URI through.
        filter.addDataScheme("package");
        DockerApplication.getAppContext().registerReceiver(pluginInstalledReceiver, filter);
    }

    void unregisterPluginInstalledReceiver() {
        // unregisterReceiver throws if the receiver is not registered. The catch covers
        // unregistering twice or before registering.
        try {
            DockerApplication.getAppContext().unregisterReceiver(pluginInstalledReceiver);
        } catch (Exception ex) {
            Log.e("xp", "unregisterPluginInstalledReceiver: ", ex);
        }
    }

    /**
     * Refreshes the list when a package is added, but only for install type 2 and only when the
     * package is among the installed plugin infos.
     */
    private BroadcastReceiver pluginInstalledReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (MSPluginManager.ACTION_PACKAGE_ADDED.equals(action)) {
                    // The package name is the scheme-specific part of the URI; for example,
                    // "package:com.example" gives "com.example".
                    String installPluginPkg = intent.getData().getSchemeSpecificPart();
                    if (DEBUG) {
                        Log.d("xp", "onReceive: installPluginPkg = " + installPluginPkg);
                    }
                    if (!TextUtils.isEmpty(installPluginPkg)) {
                        int installType = MSDocker.pluginManager().getInstallType(installPluginPkg, 0);
                        if (DEBUG) {
                            Log.d("xp", "onReceive: installType = " + installType);
                        }
                        // Only install type 2 leads to a refresh; every other value returned by
                        // getInstallType is ignored.
                        if (installType == 2) {
                            List<PluginInfo> infoList = XposedPluginManager2.getInstance().getInstalledPluginInfos();
                            if (infoList != null) {
                                // Scans a fresh list for the added package. On a match it fetches
                                // the list again for setData, notifies the view, and then deletes
                                // the stub APK at that package's plugin path.
                                for (PluginInfo item : infoList) {
                                    if (installPluginPkg.equals(item.pkgName)) {
                                        setData(XposedPluginManager2.getInstance().getInstalledPluginInfos());
                                        notifyDataSetChanged();
                                        File stubApk = new File(XposedPluginManager.getPluginApkPath(item.pkgName));
                                        // The delete is attempted only if the file exists, and the
                                        // info line is logged only when the delete succeeds.
                                        if (stubApk.exists() && stubApk.delete()) {
                                            Log.i("xp", "onReceive: del installed xp plugin " + item.pkgName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Every exception is swallowed here, including a missing data URI, and is logged
                // only in debug builds.
                if (DEBUG) {
                    Log.e("xp", "onReceive: ", ex);
                }
            }
        }
    };
}
