package magic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the invitation and prize endpoints. Each call builds a JSON request from account and
 * device fields, sends it through NetworkUtils.requestJson with the shared requestKey, and reads
 * the integer "error" field, where 0 means success. fetchPrize turns granted prizes into extra
 * valid duration and records their levels as a bitmask in the default shared preferences.
 * claimPrizeCallback later reports that bitmask and clears it, so it depends on fetchPrize having
 * run. PrizeInfo mirrors display fields to and from preferences, and ShareInfo holds share card
 * content.
 */
public final class PrizeApi {
    public static class PrizeInfo {
        public String bannerUrl;
        public String prizeUrl;
        public int totalPrizeValue;
        public int shareNumber;
        public boolean active;

        /**
         * A null prefs leaves the defaults: null URLs, 0 and active false, whereas stored
         * preferences default active to true.
         */
        public PrizeInfo(SharedPreferences prefs) {
            if (prefs != null) {
                bannerUrl = prefs.getString("pg_gallery_url", null);
                prizeUrl = prefs.getString("pg_progress_url", null);
                active = prefs.getBoolean("pg_invite_enabled", true);
                shareNumber = prefs.getInt("pg_share_num", 0);
            }
        }

        /**
         * totalPrizeValue is not written, so a PrizeInfo rebuilt from preferences always has it at
         * 0; apply writes asynchronously.
         */
        public void saveToPreferences(SharedPreferences prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pg_gallery_url", bannerUrl);
            editor.putString("pg_progress_url", prizeUrl);
            editor.putBoolean("pg_invite_enabled", active);
            editor.putInt("pg_share_num", shareNumber);
            editor.apply();
        }
    }

    public static class ShareInfo {
        public String title;
        public String description;
        public String iconUrl;
        public Bitmap iconBitmap;
        public String webUrl;

        /**
         * Requires the loaded bitmap, not just iconUrl, so a share whose icon failed to load is
         * incomplete.
         */
        public boolean isComplete() {
            return !TextUtils.isEmpty(title)
                    && !TextUtils.isEmpty(description)
                    && iconBitmap != null
                    && !TextUtils.isEmpty(webUrl);
        }
    }

    private static byte[] requestKey = "REQUEST_KEY_PLACEHOLDER".getBytes();

    /**
     * Account fields are added only for a logged-in user; otherwise the request carries no account
     * identity.
     */
    private static void addAccountInfo(Context context, JSONObject info) throws JSONException {
        if (com.qihoo.magic.account.AccountHelper.isLoggedIn(context)) {
            info.put("qid", com.qihoo.magic.account.AccountHelper.getQid());
            info.put("_Q", com.qihoo.magic.account.AccountHelper.getQCookie());
            info.put("_T", com.qihoo.magic.account.AccountHelper.getTCookie());
        }
    }

    private static void addDeviceInfo(Context context, JSONObject info) throws JSONException {
        info.put("mac_addr", NetworkUtils.getMacAddress());
        info.put("imei", DeviceUtils.getImei(context));
        info.put("cpu_serial", DeviceUtils.getCpuSerial());
    }

    /**
     * Returns the server's error code, -2 when requestJson throws ApiException, and -1 for a null
     * response or any other exception.
     */
    public static int uploadInvitationCode(Context context, String code) {
        try {
            final JSONObject request = new JSONObject();
            addDeviceInfo(context, request);
            request.put("invitation_code", code);

            JSONObject response = NetworkUtils.requestJson(context, "https://api.service.example/activity/upload", request, requestKey, null);
            if (response != null) {
                return response.optInt("error", -1);
            }
        } catch (ApiException exp) {
            return -2;
        } catch (Exception exp) {
        }

        return -1;
    }

    public static boolean claimPrizeCallback(Context context) {
        SharedPreferences prefs = Pref.getDefaultSharedPreferences();

        // The stored value is the bitmask written by fetchPrize; -1 or 0 means there is nothing to
        // report and the request is skipped.
        final long prizeLevel = prefs.getLong("prize_callback_prize_level", -1);
        if (prizeLevel > 0) {
            try {
                final JSONObject request = new JSONObject();
                addAccountInfo(context, request);
                addDeviceInfo(context, request);
                request.put("prize_level", prizeLevel);

                JSONObject response = NetworkUtils.requestJson(context, "https://api.service.example/activity/prizecb", request, requestKey, null);
                if (response != null) {
                    // A non-zero error returns false and keeps the stored bitmask for a later
                    // retry; a null response falls through to the clearing step.
                    if (response.optInt("error", -1) != 0) {
                        return false;
                    }
                }
            } catch (ApiException exp) {
                return false;
            } catch (Exception exp) {
            }
        }

        // Reached on success, when there was nothing to report, or after an exception other than
        // ApiException; the pending bitmask is dropped in each case.
        prefs.edit().remove("prize_callback_prize_level").apply();
        return true;
    }

    @SuppressLint("CommitPrefEdits")
    public static PrizeInfo fetchPrize(Context context) {
        SharedPreferences prefs = Pref.getDefaultSharedPreferences();

        try {
            final JSONObject request = new JSONObject();
            addAccountInfo(context, request);
            addDeviceInfo(context, request);

            JSONObject response = NetworkUtils.requestJson(context, "https://api.service.example/activity/prize", request, requestKey, null);
            if (response != null) {
                int error = response.optInt("error", -1);
                // 3001 is accepted alongside 0 and parsed the same way.
                if (error == 0 || error == 3001) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // Passing null skips the preference read, so every field comes from the
                        // response.
                        final PrizeInfo info = new PrizeInfo(null);
                        info.bannerUrl = data.optString("banner_url");
                        info.prizeUrl = data.optString("prize_url");
                        info.active = data.optInt("flag") == 1;
                        info.shareNumber = data.optInt("share_number", 0);

                        long prizeLevel = 0;
                        JSONArray array = data.optJSONArray("prize_list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject item = array.optJSONObject(i);
                                int level = item.optInt("prize_level", -1);
                                int value = item.optInt("value", 0);
                                // Every item's value is summed, including items with a
                                // non-positive level that grant no duration.
                                info.totalPrizeValue += value;

                                if (level > 0 && value > 0) {
                                    // value is a number of days
                                    PluginLauncher.getInstance().addValidDuration(value * 24 * 60 * 60 * 1000l);
                                    // Level n sets bit n-1, so levels 1 and 3 give 1 + 4 = 5; a
                                    // repeated level adds its bit again and carries into the next
                                    // bit.
                                    prizeLevel += (1 << (level - 1));
                                }
                            }

                            // commit writes synchronously, so the bitmask is stored before the
                            // result is returned. When prize_list is absent, any earlier bitmask
                            // is left as it was.
                            prefs.edit().putLong("prize_callback_prize_level", prizeLevel).commit();
                        }

                        return info;
                    }
                }
            }
        } catch (Exception exp) {
        }

        // null covers every failure: no response, another error code, no data object or an
        // exception.
        return null;
    }

    public static ShareInfo fetchShareInfo(Context context) {
        try {
            final JSONObject request = new JSONObject();
            addAccountInfo(context, request);

            JSONObject response = NetworkUtils.requestJson(context, "https://api.service.example/activity/login", request, requestKey, null);
            if (response != null && response.optInt("error", -1) == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    JSONObject share = data.optJSONObject("share");
                    if (share != null) {
                        ShareInfo info = new ShareInfo();
                        info.title = share.optString("title");
                        info.description = share.optString("desc");
                        info.iconUrl = share.optString("icon");
                        if (info.iconUrl != null) {
                            // The bitmap is obtained before the method returns, so isComplete
                            // depends on this load producing one.
                            info.iconBitmap = ImageLoader.getInstance().loadBitmap(info.iconUrl);
                        }
                        info.webUrl = share.optString("webUrl");
                        return info;
                    }
                }
            }
        } catch (Exception exp) {
        }

        return null;
    }

    public static boolean collectPrize(Context context) {
        try {
            final JSONObject request = new JSONObject();
            addAccountInfo(context, request);
            addDeviceInfo(context, request);

            // Returns true only for error 0; any failure gives false.
            JSONObject response = NetworkUtils.requestJson(context, "https://api.service.example/activity/collect", request, requestKey, null);
            if (response != null && response.optInt("error", -1) == 0) {
                return true;
            }
        } catch (Exception exp) {
        }

        return false;
    }
}
