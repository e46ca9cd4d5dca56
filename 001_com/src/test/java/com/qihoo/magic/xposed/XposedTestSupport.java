/*
 * Builds real plugin APKs with the aapt tool, writes plugin config JSON into the app's files
 * directory, and installs APKs into the docker for the Xposed tests. buildApk writes a manifest
 * and assets into a temporary directory and packages them against the framework resources. plugin,
 * list and writeDefault assemble config entries under the "default" key. Install helpers block
 * until their callback reports and fail the test unless the install finished successfully.
 */
package com.qihoo.magic.xposed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.magic.DockerTestSupport;
import com.qihoo.magic.PluginInstallHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Plugin APKs built with aapt, plugin configs and docker installs for the Xposed tests. */
public final class XposedTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A real APK of pkg; a module carries the xposedmodule meta-data and an xposed_init entry. */
    public static File buildApk(File out, String pkg, int versionCode, boolean module) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // The package name is also the label; the xposedmodule meta-data is present only when
        // module is true.
        write(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + versionCode + "\"><application android:label=\"" + pkg + "\">"
                + (module ? "<meta-data android:name=\"xposedmodule\" android:value=\"true\"/>" : "")
                + "</application></manifest>");
        File assets = new File(dir, "assets");
        assets.mkdirs();
        if (module) {
            // xposed_init has a comment line, then the entry class pkg + ".Entry".
            write(new File(assets, "xposed_init"), "# entry\n" + pkg + ".Entry\n");
        }
        out.getParentFile().mkdirs();
        // -f overwrites out, -M and -A give the manifest and assets, and -I links against
        // framework-res so android: attributes resolve; stderr is merged into stdout.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                .redirectErrorStream(true).start();
        // A non-zero exit from aapt fails the test with the message "aapt".
        assertEquals("aapt", 0, p.waitFor());
        return out;
    }

    public static void installIntoDocker(File apk) throws Exception {
        DockerTestSupport.RecordingCallback callback = new DockerTestSupport.RecordingCallback();
        // Installs through PluginInstallHelper rather than the plugin manager, then waits for
        // "finished true".
        PluginInstallHelper.installApk(app(), apk.getPath(), callback);
        assertTrue(callback.await().events.contains("finished true"));
    }

    /** A config entry as readPluginConfig reads it; the targets' names are "name of <target>". */
    public static JSONObject plugin(String pkg, boolean enable, String md5, String... targets) throws Exception {
        JSONArray pkgs = new JSONArray();
        JSONArray names = new JSONArray();
        for (String target : targets) {
            pkgs.put(target);
            names.put("name of " + target);
        }
        // destpkgname and destappname are parallel arrays in target order; sign is fixed at "1.0",
        // and the apk and detail URLs are built from the package name.
        return new JSONObject().put("pkgname", pkg).put("appname", "App " + pkg).put("enable", enable)
                .put("md5", md5).put("destpkgname", pkgs).put("destappname", names).put("sign", "1.0")
                .put("apk", "http://plugins.example/apk/" + pkg + ".apk")
                .put("detail_web_page", "http://plugins.example/detail/" + pkg + ".html");
    }

    static JSONArray list(JSONObject... plugins) {
        JSONArray array = new JSONArray();
        for (JSONObject plugin : plugins) {
            array.put(plugin);
        }
        return array;
    }

    /** The downloaded config, which ConfigFileLoader prefers to the bundled one. */
    static void writeConfig(JSONObject config) throws Exception {
        // Writes xp_plugin_config.json in the files directory, replacing any earlier config.
        write(new File(app().getFilesDir(), "xp_plugin_config.json"), config.toString());
    }

    public static void writeDefault(JSONObject... plugins) throws Exception {
        // Every plugin goes into the "default" list.
        writeConfig(new JSONObject().put("default", list(plugins)));
    }

    static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
