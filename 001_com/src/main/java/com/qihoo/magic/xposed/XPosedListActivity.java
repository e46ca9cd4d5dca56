/*
 * Lists installed plugins in an expandable list with every group kept open. A child tap opens that
 * plugin's browser and a footer tap opens a browser page. initViews must run before loadPlugins
 * because it creates the adapter, whose install receiver is registered in onCreate and
 * unregistered in onDestroy. Each onResume reloads the plugin infos and redraws the list half a
 * second later. Opened with from_guide_page, the screen hides its back button, switches
 * recommend_install_enabled off, and on back first starts MainActivity.
 */
package com.qihoo.magic.xposed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.BrowserActivity;
import com.qihoo.magic.MainActivity;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ipcpref.UiThread;

import magic.BaseActivity;

public class XPosedListActivity extends BaseActivity {

    private ExpandableListView listView;
    private PluginListAdapter adapter;
    private View footerView;
    /**
     * Read once from the launch intent; it drives back-button visibility, the recommendation flag
     * and back navigation.
     */
    private boolean fromGuidePage = false;
    private final static boolean DEBUG = AppConfig.DEBUG;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xposed_list);

        initViews();
        loadPlugins();
    }

    private void initViews() {
        if (getIntent() != null) {
            fromGuidePage = getIntent().getBooleanExtra("from_guide_page", false);
        }
        if (fromGuidePage) {
            findViewById(R.id.set_back).setVisibility(View.GONE);
            // 已从引导页进入插件列表界面，关闭推荐逻辑并不再显示推荐
            SharedPreferences sp = Pref.getDefaultSharedPreferences();
            // Written only while still on; this is the same key
            // XposedStatementActivity.showIfNeeded reads, so switching it off stops that guide
            // from launching again.
            if (sp.getBoolean("recommend_install_enabled", true)) {
                sp.edit().putBoolean("recommend_install_enabled", false).apply();
            }
        }

        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.xposed_statement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStatement();
            }
        });

        listView = (ExpandableListView) findViewById(R.id.xposed_plugin_list);

        adapter = new PluginListAdapter(this,
                XposedPluginManager2.getInstance().getInstalledPluginInfos());

        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        // Returning true consumes group taps, so the groups expanded above cannot be collapsed.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //点击分组
                return true;
            }
        });

        if (DEBUG) Log.d("xp", "initView: list.size = " + listView.getAdapter().getCount());
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View v, int groupPosition, int childPosition, long id) {
                // The cast requires the adapter's children to be PluginInfo objects.
                XposedPluginManager2.PluginInfo info =
                        (XposedPluginManager2.PluginInfo) adapter.getChild(groupPosition, childPosition);
                XposedPluginManager.openPluginBrowser(
                        XPosedListActivity.this, info);
                return true;
            }
        });
        // Inflated without a parent and added as a footer, so it sits after the last plugin row.
        footerView = getLayoutInflater().inflate(R.layout.list_footer_xposed, null, false);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XPosedListActivity.this, BrowserActivity.class)
                        .setData(Uri.parse("http://plugins.example/")));
            }
        });
    }

    private void loadPlugins() {
        if (adapter != null) adapter.registerPluginInstalledReceiver();
    }

    @Override protected void onDestroy() {
        if (adapter != null) adapter.unregisterPluginInstalledReceiver();
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // setData swaps in fresh infos first; the redraw is posted 500 ms later and skipped if
            // the activity is finishing.
            adapter.setData(XposedPluginManager2.getInstance().getInstalledPluginInfos());
            UiThread.postDelayed(new Runnable() {
                @Override public void run() {
                    if (!isFinishing()) adapter.notifyDataSetChanged();
                }
            }, 500L);
        }
    }

    @Override public void onBackPressed() {
        if (fromGuidePage) {
            // MainActivity is started before the default back handling finishes this screen, so a
            // guide-page visit lands on the main screen.
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    private void openStatement() {
        Intent intent = new Intent();
        intent.setClass(this, XposedStatementActivity.class);
        intent.putExtra("is_interactive", false);
        startActivity(intent);
    }

}
