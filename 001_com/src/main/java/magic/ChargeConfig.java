/*
 * A lazily made per-process instance reads the "charge_enabled" preference on each call, so a
 * stored change applies at the next check without a restart.
 */
package magic;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Whether the charge screen is offered in this build (a stored switch, on
 * unless set off).
 */
public class ChargeConfig {
    private static ChargeConfig sInstance;

    public static synchronized ChargeConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ChargeConfig();
        }
        return sInstance;
    }

    public boolean isChargeEnabled() {
        return Pref.getDefaultSharedPreferences().getBoolean("charge_enabled", true);
    }
}
