package com.qihoo.magic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.qihoo.magic.DockerTestSupport;
import com.qihoo.magic.JumpBridge;
import com.qihoo.magic.disguise.DisguiseManager;
import com.qihoo.magic.xposed.R;
import com.qihoo.msdocker.MSDocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import magic.DisguiseConfigStore;
import magic.ShortcutCreator;

@RunWith(RobolectricTestRunner.class)
public class DisguiseIconActivityTest {

    private static final String PKG = "com.example.diary";

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private void addApp() throws Exception {
        if (MSDocker.pluginManager().getInstallType(PKG, 0) == -1) {
            DockerTestSupport.installOnDevice(PKG, null);
            DockerTestSupport.installIntoDocker(PKG);
        }
    }

    @Test
    public void pickedDisguiseReplacesTheAppsShortcut() throws Exception {
        addApp();
        DisguiseConfigStore store = DisguiseConfigStore.getInstance(app);
        DisguiseManager.createShortcut(store, PKG, 0, false);
        String plainName = broadcasts(ShortcutCreator.ACTION_INSTALL_SHORTCUT).get(0)
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

        Intent intent = new Intent(app, DisguiseIconActivity.class)
                .putStringArrayListExtra("addedDataList", new ArrayList<String>(Arrays.asList(PKG)));
        DisguiseIconActivity activity = Robolectric.buildActivity(DisguiseIconActivity.class, intent)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.disguise_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent removed = broadcasts(ShortcutCreator.ACTION_UNINSTALL_SHORTCUT).get(0);
        assertEquals(plainName, removed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        List<Intent> created = broadcasts(ShortcutCreator.ACTION_INSTALL_SHORTCUT);
        assertEquals(2, created.size());
        assertEquals(app.getString(R.string.disguise_calculator),
                created.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(PKG, ((Intent) created.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                .getStringExtra(JumpBridge.EXTRA_WHO));
        assertEquals(1, store.getDisguise(PKG));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(list.getAdapter().getItem(0).toString()
                .endsWith(app.getString(R.string.disguise_calculator)));
    }

    @Test
    public void applyDisguiseLeavesAnUndisguisedShortcutAlone() throws Exception {
        addApp();
        DisguiseConfigStore store = DisguiseConfigStore.getInstance(app);

        DisguiseManager.applyDisguise(store, PKG);
        assertTrue(broadcasts(ShortcutCreator.ACTION_UNINSTALL_SHORTCUT).isEmpty());
        assertTrue(broadcasts(ShortcutCreator.ACTION_INSTALL_SHORTCUT).isEmpty());

        store.setDisguise(PKG, 3);
        DisguiseManager.applyDisguise(store, PKG);
        assertEquals(1, broadcasts(ShortcutCreator.ACTION_UNINSTALL_SHORTCUT).size());
        assertEquals(app.getString(R.string.disguise_weather), broadcasts(ShortcutCreator.ACTION_INSTALL_SHORTCUT)
                .get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
