/*
 * Stateless static helpers. Most of them read or remove keys in Pref's default preferences,
 * formatDate formats a time, and submitFeedback posts a JSON request through
 * NetworkUtils.requestJson and checks the reply.
 */
package magic;

import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers over the app's default preferences.
 */
public final class PrefsHelper {

    public static void remove(String key) {
        // Removing a key that does not exist is harmless.
        Pref.getDefaultSharedPreferences().edit().remove(key).apply();
    }

    /**
     * The phone's user apps are found through their launcher activities rather than the full
     * installed list, unless "use_launcher_apps" is set false.
     */
    public static boolean useLauncherApps() {
        return Pref.getDefaultSharedPreferences().getBoolean("use_launcher_apps", true);
    }

    /**
     * The resume ad is not shown while a no-ad period is running ("no_ad_end_time" in the future).
     */
    public static boolean canShowResumeAd() {
        long noAdEndTime = Pref.getDefaultSharedPreferences().getLong("no_ad_end_time", 0);
        // An end time equal to now already allows the ad, and the default of 0 always allows it;
        // this is the exact opposite of PluginLauncher.isNoAdServiceActive.
        return noAdEndTime <= System.currentTimeMillis();
    }

    /** A time in milliseconds as a day, e.g. 2016-08-31. */
    public static String formatDate(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps Western digits, and the device's time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * Posts the feedback to the feedback server. No answer (no connection) throws ApiException; an
     * error status, an unreadable answer or a non-zero "error" throws FeedbackServerException
     * carrying the server's "msg".
     */
    public static void submitFeedback(Context context, String contactType, String contactInfo,
                                      String content) throws ApiException, FeedbackServerException {
        JSONObject request = new JSONObject();
        try {
            request.put("contact_type", contactType);
            request.put("contact", contactInfo);
            request.put("content", content);
            request.put("package", context.getPackageName());
        } catch (JSONException e) {
            // A failed put is reported the same way as a bad reply, with no message.
            throw new FeedbackServerException(null);
        }

        JSONObject response = NetworkUtils.requestJson(context,
                "https://api.service.example/feedback/submit", request, null, null);
        if (response == null) {
            throw new FeedbackServerException(null);
        }
        // A missing "error" field reads as -1, so {} fails. {"error":0} succeeds, and
        // {"error":2,"msg":"x"} throws carrying "x".
        if (response.optInt("error", -1) != 0) {
            throw new FeedbackServerException(response.optString("msg", null));
        }
    }
}
