/*
 * Acts as the DisguiseHost for DisguiseManager: each package name is a key in the
 * "disguise_config" preferences file, holding that package's chosen disguise index. One store per
 * application context is kept and reused.
 */
package magic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the disguise chosen for each package in its own preferences file.
 */
public class DisguiseConfigStore implements DisguiseHost {

    private static final String PREFS_NAME = "disguise_config";

    private static DisguiseConfigStore instance;

    private final Context context;
    private final SharedPreferences prefs;

    private DisguiseConfigStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DisguiseConfigStore getInstance(Context context) {
        // A new application context (another process start) gets a store of its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DisguiseConfigStore(context);
        }
        return instance;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getDisguise(String packageName) {
        // An absent key gives 0, the app's own look, which matches how setDisguise stores 0.
        return prefs.getInt(packageName, 0);
    }

    public void setDisguise(String packageName, int disguise) {
        // A value of 0 removes the key rather than storing it, so the file only holds packages
        // with a real disguise, and a read of 0 comes from the default.
        if (disguise == 0) {
            prefs.edit().remove(packageName).apply();
        } else {
            prefs.edit().putInt(packageName, disguise).apply();
        }
    }
}
