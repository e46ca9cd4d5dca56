package magic;

import android.app.Activity;

import com.qihoo.magic.DockerApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Per-package activity configs from the asset "activity_configs.json":
 * {"package": {"activity class": "value1,value2,value3"}}. A missing asset gives no configs.
 */
public final class ActivityConfigs {

    private static final String ASSET = "activity_configs.json";

    public static Map<String, Map<String, String>> load() throws Exception {
        Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();
        InputStream in = null;
        try {
            in = DockerApplication.getAppContext().getAssets().open(ASSET);
        } catch (Exception e) {
            return configs;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            Iterator<String> pkgs = root.keys();
            while (pkgs.hasNext()) {
                String pkg = pkgs.next();
                JSONObject entries = root.getJSONObject(pkg);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = entries.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, entries.getString(key));
                }
                configs.put(pkg, map);
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
        return configs;
    }

    /**
     * The values configured for the activity in params[0], split at commas; null when the
     * activity has no entry.
     */
    public static List<String> resolve(String pkg, Map<String, String> configMap, Object[] params) {
        if (params == null || params.length == 0 || !(params[0] instanceof Activity)) {
            return null;
        }
        String value = configMap.get(params[0].getClass().getName());
        if (value == null) {
            return null;
        }
        return new ArrayList<String>(Arrays.asList(value.split(",")));
    }
}
