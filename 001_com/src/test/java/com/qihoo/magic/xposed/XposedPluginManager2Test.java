package com.qihoo.magic.xposed;

import static com.qihoo.magic.xposed.XposedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import com.morgoo.droidplugin.PluginApplication;
import com.qihoo.magic.DockerTestSupport;
import com.qihoo.msdocker.MSDocker;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import magic.AppLauncher;

@RunWith(RobolectricTestRunner.class)
public class XposedPluginManager2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final XposedPluginManager2 manager = XposedPluginManager2.getInstance();

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (XposedPluginManager2.PluginInfo info : manager.getInstalledPluginInfos()) {
            names.add(info.pkgName);
        }
        return names;
    }

    @Test
    public void configIsReadByVersionCodeThenDefaultWithEnabledEntriesOnly() throws Exception {
        // the bundled config
        assertEquals(Arrays.asList("com.fkzhang.wechatxposed", "com.swift.mmredpackethelper",
                "com.tony.mmwallethelper", "com.emily.mmjumphelper"), names());
        XposedPluginManager2.PluginInfo info = manager.getPluginInfo("com.fkzhang.wechatxposed");
        assertEquals(Arrays.asList("com.tencent.mm"), info.targetPkgNames);
        assertFalse(info.installed);

        // the host's versionCode (1008) comes before "default"
        writeConfig(new JSONObject()
                .put("1008", list(plugin("com.a.on", true, ""), plugin("com.a.off", false, "")))
                .put("default", list(plugin("com.a.default", true, ""))));
        assertEquals(Arrays.asList("com.a.on"), names());
        writeConfig(new JSONObject()
                .put("1007", list(plugin("com.a.on", true, "")))
                .put("default", list(plugin("com.a.default", true, ""))));
        assertEquals(Arrays.asList("com.a.default"), names());
    }

    @Test
    public void installedPluginNeedsUpdateWhenItsApkMd5Differs() throws Exception {
        File apk = buildApk(tmp.newFile("md5.apk"), "com.a.md5", 1, false);
        installIntoDocker(apk);
        String md5 = XposedUtils.getFileMd5(apk.getPath());
        assertEquals(32, md5.length());

        writeDefault(plugin("com.a.md5", true, md5.toUpperCase()), plugin("com.a.absent", true, "00"));
        XposedPluginManager2.PluginInfo installed = manager.getPluginInfo("com.a.md5");
        assertTrue(installed.installed);
        assertFalse(installed.needsUpdate);
        XposedPluginManager2.PluginInfo absent = manager.getPluginInfo("com.a.absent");
        assertFalse(absent.installed);
        assertFalse(absent.needsUpdate);

        writeDefault(plugin("com.a.md5", true, "0123456789abcdef0123456789abcdef"));
        assertTrue(manager.getPluginInfo("com.a.md5").needsUpdate);
    }

    @Test
    public void enabledFlagIsStoredAndADisabledEntryIsUninstalled() throws Exception {
        installIntoDocker(buildApk(tmp.newFile("gone.apk"), "com.a.gone", 1, false));
        XposedManager.getInstance().setPluginEnabled("com.a.gone", true);
        assertTrue(manager.isPluginEnabled("com.a.gone"));
        assertTrue(app().getSharedPreferences("xp_plugin_enable", 0).getBoolean("com.a.gone", false));

        writeDefault(plugin("com.a.gone", false, ""));
        assertTrue(names().isEmpty());
        for (int i = 0; i < 100 && MSDocker.pluginManager().getInstallType("com.a.gone", 0) != -1; i++) {
            Thread.sleep(50);
        }
        assertEquals(-1, MSDocker.pluginManager().getInstallType("com.a.gone", 0));
        assertFalse(manager.isPluginEnabled("com.a.gone"));
    }

    private Context appProcess(final String pkg) {
        final ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.processName = pkg;
        return new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return pkg;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }
        };
    }

    @Test
    public void enabledModulesForTheAppAreLoadedIntoItsProcess() throws Exception {
        XposedUtils.prepare(app());
        installIntoDocker(buildApk(tmp.newFile("mod.apk"), "com.a.mod", 1, true));
        installIntoDocker(buildApk(tmp.newFile("other.apk"), "com.a.other", 1, true));
        installIntoDocker(buildApk(tmp.newFile("plain.apk"), "com.a.plain", 1, false));
        writeDefault(plugin("com.a.mod", true, "", "com.tencent.mm"),
                plugin("com.a.other", true, "", "com.tencent.mobileqq"),
                plugin("com.a.plain", true, "", "*"));
        for (String pkg : Arrays.asList("com.a.mod", "com.a.other", "com.a.plain")) {
            XposedManager.getInstance().setPluginEnabled(pkg, true);
        }

        // started in a plugin process, the app gets its module; the other app's module and the
        // apk that is no module stay out
        DockerTestSupport.installOnDevice("com.tencent.mm", null);
        DockerTestSupport.installIntoDocker("com.tencent.mm");
        PluginApplication.setCurrentProcessName("com.qihoo.magic.xposed:Plugin0");
        try {
            AppLauncher.launch(app(), "com.tencent.mm", null);
        } finally {
            PluginApplication.setCurrentProcessName(null);
        }
        assertEquals(Arrays.asList("com.a.mod"), manager.getLoadedPluginPackages());

        XposedManager.getInstance().setPluginEnabled("com.a.mod", false);
        manager.loadPlugins(appProcess("com.tencent.mm"));
        assertTrue(manager.getLoadedPluginPackages().isEmpty());
    }
}
