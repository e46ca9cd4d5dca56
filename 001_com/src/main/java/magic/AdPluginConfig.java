/*
 * One instance per process, made on the first getInstance call, serves every caller. isEnabled
 * reads the stored value on each call instead of caching it, so a change takes effect at the next
 * check.
 */
package magic;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Whether the ad plugin is injected into the docker at start: the preference "ad_plugin_enabled",
 * on unless it is set off.
 */
public final class AdPluginConfig {

    /**
     * Renaming this key makes any value already stored be ignored, and injection falls back to on.
     */
    public static final String KEY_ENABLED = "ad_plugin_enabled";

    private static AdPluginConfig instance;

    public static synchronized AdPluginConfig getInstance() {
        if (instance == null) {
            instance = new AdPluginConfig();
        }
        return instance;
    }

    private AdPluginConfig() {
    }

    public boolean isEnabled() {
        return Pref.getDefaultSharedPreferences().getBoolean(KEY_ENABLED, true);
    }
}
