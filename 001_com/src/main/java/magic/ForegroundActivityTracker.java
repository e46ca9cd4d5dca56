/*
 * The lifecycle callbacks only change the in-process field, and nothing reaches other processes
 * until update runs. update writes only when the value differs from the last one written. All
 * methods are synchronized on the class, so callbacks from several threads see one state.
 */
package magic;

import android.content.ComponentName;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Keeps the activity in the foreground: the last one created or resumed, until it pauses. update
 * publishes it in the shared preferences ("foreground_component", a flattened component name, ""
 * when none) so that every process of the app can read it.
 */
public final class ForegroundActivityTracker {

    static final String KEY_FOREGROUND = "foreground_component";

    private static ComponentName foreground;
    private static String published;

    /** Publishes the process's current foreground activity afresh. */
    public static synchronized void init() {
        // Forgetting the last written value forces the next write even when the value is the same;
        // for example, "" is written again at process start.
        published = null;
        update();
    }

    public static synchronized void onActivityCreated(String pkg, String cls) {
        setForeground(pkg, cls);
    }

    public static synchronized void onActivityResumed(String pkg, String cls) {
        setForeground(pkg, cls);
    }

    public static synchronized void onActivityPaused(String pkg, String cls) {
        // Clears only when the paused activity is the current one: after A resumes, then B
        // resumes, and A then pauses, foreground stays B.
        if (foreground != null && foreground.getPackageName().equals(pkg) && foreground.getClassName().equals(cls)) {
            foreground = null;
        }
    }

    public static synchronized void update() {
        String value = foreground != null ? foreground.flattenToString() : "";
        if (!value.equals(published)) {
            Pref.getDefaultSharedPreferences().edit().putString(KEY_FOREGROUND, value).apply();
            published = value;
        }
    }

    private static void setForeground(String pkg, String cls) {
        // Empty names are ignored and the previous foreground is kept.
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
            foreground = new ComponentName(pkg, cls);
        }
    }
}
