/*
 * Keeps two parallel views of the same data: packages holds the package names in row order, and
 * the adapter holds display strings that updateRows rebuilds from them. A row tap opens a dialog
 * with every entry of DISGUISE_NAMES, and the chosen index goes to applyDisguise. DisguiseManager
 * receives the DisguiseConfigStore as its host, so reading and writing a choice use one store.
 * Each change redraws all rows.
 */
package com.qihoo.magic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qihoo.magic.PluginInstallHelper;
import com.qihoo.magic.disguise.DisguiseManager;
import com.qihoo.magic.xposed.R;

import java.util.ArrayList;
import java.util.List;

import magic.DisguiseConfigStore;
import magic.PackageHelper;
import magic.ShortcutCreator;

/**
 * Lists the apps given in "addedDataList" (without it, the apps of the docker) with the disguise
 * of each. Picking a disguise for an app replaces its home-screen shortcut with one in that look;
 * the result is then RESULT_OK.
 */
public class DisguiseIconActivity extends Activity {

    private final List<String> packages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private DisguiseConfigStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disguise_icon);
        // The store is the host handed to DisguiseManager below, so the disguise saved here is the
        // one createShortcut reads back.
        store = DisguiseConfigStore.getInstance(this);

        List<String> given = getIntent().getStringArrayListExtra("addedDataList");
        // Only a missing extra selects the installed apps; an empty list from the caller shows no
        // rows.
        if (given == null) {
            given = PackageHelper.extractPackageNames(PluginInstallHelper.getInstalledPackages(this));
        }
        // If this source also yields null, the list stays empty.
        if (given != null) {
            packages.addAll(given);
        }

        findViewById(R.id.disguise_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is created with its own empty list and filled by updateRows, so packages and
        // adapter rows share positions.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.disguise_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickDisguise(packages.get(position));
            }
        });
        updateRows();
    }

    private void updateRows() {
        adapter.clear();
        for (String pkg : packages) {
            // Labels are read for user 0; each row has the form "<label>: <disguise name>", and
            // index 0 shows the plain-look name.
            adapter.add(ShortcutCreator.getAppLabel(this, pkg, 0) + ": "
                    + getString(DisguiseManager.DISGUISE_NAMES[store.getDisguise(pkg)]));
        }
        adapter.notifyDataSetChanged();
    }

    private void pickDisguise(final String pkg) {
        String[] names = new String[DisguiseManager.DISGUISE_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(DisguiseManager.DISGUISE_NAMES[i]);
        }
        // The index the dialog passes as which is a row in names, and it equals the disguise index
        // because names is built in DISGUISE_NAMES order; picking row 0 restores the plain look.
        new AlertDialog.Builder(this)
                .setTitle(R.string.disguise_pick)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyDisguise(pkg, which);
                    }
                })
                .show();
    }

    /**
     * The shortcut in the old look is taken off, then the new look is stored and applied.
     */
    private void applyDisguise(String pkg, int disguise) {
        DisguiseManager.deleteShortcut(store, pkg);
        // createShortcut reads the look from the store, so setDisguise must come before it.
        store.setDisguise(pkg, disguise);
        DisguiseManager.createShortcut(store, pkg, 0, true);
        // RESULT_OK is set after any pick, even when the same look is chosen again.
        setResult(RESULT_OK);
        updateRows();
    }
}
