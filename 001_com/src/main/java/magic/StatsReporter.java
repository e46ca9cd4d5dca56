/*
 * Every reporting method, whatever its name, ends in report, which writes one info-level log line
 * per event. The named helpers fix the event string and wrap their argument in a one-entry map
 * built by param. The line is the event name alone, or the name, a space and the map's toString.
 * Nothing is buffered or sent elsewhere, so each call stands on its own.
 */
package magic;

import android.app.Activity;
import android.app.Service;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics. Each event is recorded to the log under the tag "StatsReporter", as the event
 * name followed by its parameters.
 */
public final class StatsReporter {

    private static final String TAG = "StatsReporter";

    public static void report(String event) {
        report(event, null);
    }

    public static void report(String event, Map<String, String> params) {
        // A null or empty map logs just the name, so report("x") and report("x", new HashMap())
        // produce the same line.
        if (params == null || params.isEmpty()) {
            Log.i(TAG, event);
        } else {
            // The map prints in Map.toString form. For example, logAppUninstall("com.example.app")
            // logs "app_uninstall {pkg_name=com.example.app}".
            Log.i(TAG, event + " " + params);
        }
    }

    /**
     * onEvent, logEvent and logEventWithParams are plain aliases of report and add nothing of
     * their own.
     */
    public static void onEvent(String event) {
        report(event, null);
    }

    public static void onEvent(String event, Map<String, String> params) {
        report(event, params);
    }

    public static void logEvent(String event) {
        report(event, null);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        report(event, params);
    }

    public static void logAppLongClick() {
        report("app_long_click");
    }

    public static void logAppUninstall(String pkgName) {
        report("app_uninstall", param("pkg_name", pkgName));
    }

    public static void reportAdFeedback() {
        report("feedback_ad");
    }

    public static void reportFeedbackSubmitted() {
        report("feedback_submitted");
    }

    public static void reportContactType(String contactType) {
        report("feedback_contact_type", param("contact_type", contactType));
    }

    public static void reportPluginInject(String result) {
        report("plugin_inject", param("result", result));
    }

    public static void reportResume() {
        report("activity_resume");
    }

    public static void reportMainProcessStart() {
        report("main_process_start");
    }

    public static void reportActivityStart(Activity activity) {
        // The runtime class is logged, so a subclass is reported under its own name.
        report("activity_start", param("activity", activity.getClass().getName()));
    }

    public static void reportActivityStop(Activity activity) {
        report("activity_stop", param("activity", activity.getClass().getName()));
    }

    public static void reportService(Service service) {
        report("service_create", param("service", service.getClass().getName()));
    }

    public static void reportActivityInfo(String pkgName, String info1, String info2, String info3) {
        // Key order in the printed line follows HashMap iteration order, not the order of these
        // put calls. A null info value prints as "null".
        Map<String, String> params = param("pkg_name", pkgName);
        params.put("info1", info1);
        params.put("info2", info2);
        params.put("info3", info3);
        report("activity_info", params);
    }

    public static void reportAdActivity(String activityName) {
        report("ad_activity", param("activity", activityName));
    }

    /**
     * Returns a new, mutable map, so callers such as reportActivityInfo can add more keys to it.
     */
    private static Map<String, String> param(String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }
}
