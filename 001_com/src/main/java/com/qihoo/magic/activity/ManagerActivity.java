/*
 * Builds a list of the docker's installed apps once in onCreate and stops an app when its row is
 * tapped. One loop fills two parallel lists, packageNames for the kill call and labels for the
 * adapter, so a row's position indexes both. The list is not rebuilt after a stop.
 */
package com.qihoo.magic.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.qihoo.magic.PluginInstallHelper;
import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

import java.util.ArrayList;
import java.util.List;

/**
 * Task manager: the apps installed in the docker; tapping one stops it.
 */
public class ManagerActivity extends Activity {

    /**
     * Kept in step with the labels list: entry i is the package shown on row i.
     */
    private final List<String> packageNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final List<String> labels = new ArrayList<String>();
        List<PackageInfo> packages = PluginInstallHelper.getInstalledPackages(this);
        // A null result leaves both lists empty, and the page shows no rows.
        if (packages != null) {
            for (PackageInfo info : packages) {
                packageNames.add(info.packageName);
                // Falls back to the package name when the package info has no application info, so
                // every row has some text.
                labels.add(info.applicationInfo != null
                        ? info.applicationInfo.loadLabel(getPackageManager()).toString()
                        : info.packageName);
            }
        }

        ListView list = (ListView) findViewById(R.id.manager_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The return value of the kill call is not checked; the toast is shown in every
                // case.
                MSDocker.pluginManager().handleForceKill(packageNames.get(position), true, true, 0);
                Toast.makeText(ManagerActivity.this,
                        getString(R.string.manager_stopped, labels.get(position)), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
