/*
 * Fetches a plugin-upgrade control config from a policy endpoint and passes its data to the plugin
 * manager. It fetches again every four hours, when the network comes back more than two whole
 * hours after the last successful fetch, and on a process-start broadcast at most once per ten
 * seconds. start must be called once to register both receivers and begin the first fetch and
 * timer. Every trigger calls fetchUpgradeConfig and then schedulePeriodicUpgrade, so the four-hour
 * timer restarts from the latest trigger.
 */
package magic;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.ad.AdConfig;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.control.policy.RequestApullPolicy;
import com.qihoo360.newssdk.control.policy.RequestApullPolicyNetwork;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class PluginUpgradeManager {

    private static PluginUpgradeManager instance;
    /**
     * Time of the last fetch that returned data, or of start when a network was up. It starts at
     * 0, so the first connectivity event with a network always fetches.
     */
    private long lastUpgradeTime;
    /**
     * 0 at first, so the first process-start broadcast always passes the ten-second check.
     */
    private long lastProcessStartTime;
    /**
     * Bound to the looper of the thread that first calls getInstance; the periodic task runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Each run reschedules itself, which gives one fetch every four hours while the process lives.
     */
    private Runnable periodicUpgradeTask = new Runnable() {
        @Override
        public void run() {
            try {
                fetchUpgradeConfig(DockerApplication.getAppContext());
                schedulePeriodicUpgrade();
            } catch (Exception e) {
                Log.e("PluginUpgradeConfig", "" + e);
            }
        }
    };
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged(intent);
        }
    };

    public static synchronized PluginUpgradeManager getInstance() {
        if (instance == null) {
            instance = new PluginUpgradeManager();
        }
        return instance;
    }

    private PluginUpgradeManager() {
    }

    public void start() {
        try {
            if (isNetworkAvailable(DockerApplication.getAppContext())) {
                // Stamped before the connectivity receiver is registered, so a connectivity
                // broadcast delivered right away sees less than two hours and does not repeat the
                // fetch made below.
                lastUpgradeTime = System.currentTimeMillis();
            }
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            DockerApplication.getAppContext().registerReceiver(connectivityReceiver, filter);
            IntentFilter processStartFilter = new IntentFilter("com.morgoo.doirplugin.PLUGIN_UPGRADE_ON_PROCESS_START");
            DockerApplication.getAppContext().registerReceiver(upgradeStartReceiver, processStartFilter);
            fetchUpgradeConfig(DockerApplication.getAppContext());
            schedulePeriodicUpgrade();
        } catch (Exception e) {
            Log.e("PluginUpgradeConfig", "" + e);
        }
    }

    private void fetchUpgradeConfig(Context ctx) {
        UpgradeConfigPolicy policy = new UpgradeConfigPolicy();
        // The response is handled in this listener, not by fetchUpgradeConfig's caller.
        new RequestApullPolicyNetwork(ctx, policy, new RequestApullPolicyNetwork.Listener() {

            @Override
            public void onResponse(Context context, long fromTime, long toTime, RequestApullPolicy policy, String response, int statusCode) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject strategyResult = new JSONObject(response);
                        // optInt returns 0 when "error_code" is missing, so a missing code counts
                        // as success.
                        int errorCode = strategyResult.optInt("error_code");
                        if (errorCode == 0) {
                            String strategy = strategyResult.optString("client_strategy_result");
                            // "client_strategy_result" is Base64-encoded JSON whose "data" string
                            // is passed on unchanged. Empty data leaves lastUpgradeTime as it was,
                            // so a later connectivity change can retry.
                            String decodedStrategy = new String(Base64.decode(strategy, Base64.NO_WRAP));
                            JSONObject strategyObject = new JSONObject(decodedStrategy);
                            String data = strategyObject.optString("data");
                            Log.d("PluginUpgradeConfig", "network data: " + data);
                            if (!TextUtils.isEmpty(data)) {
                                MSDocker.pluginManager().setPluginUpgradeControlConfigData(data);
                                lastUpgradeTime = System.currentTimeMillis();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("PluginUpgradeConfig", "" + e);
                }
            }
        }).fetch();
    }

    private BroadcastReceiver upgradeStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUpgradeProcessStart(intent);
        }
    };

    private void onUpgradeProcessStart(Intent intent) {
        // Seconds since the last accepted broadcast; a negative value, from a clock moved back,
        // also counts as due. E.g. two broadcasts 5 s apart: the second is ignored.
        int seconds = (int) ((System.currentTimeMillis() - lastProcessStartTime) / 1000L); //秒
        if (seconds > 10 || seconds < 0) {
            lastProcessStartTime = System.currentTimeMillis();
            fetchUpgradeConfig(DockerApplication.getAppContext());
            schedulePeriodicUpgrade();
        }
    }

    private void onConnectivityChanged(Intent intent) {
        try {
            if (isNetworkAvailable(DockerApplication.getAppContext())) {
                // Whole hours since the last update, e.g. 2 h 59 min gives 2, which is not > 2, so
                // three full hours must pass; with lastUpgradeTime still 0 the value is huge and a
                // fetch happens.
                int hours = (int) ((System.currentTimeMillis() - lastUpgradeTime) / AlarmManager.INTERVAL_HOUR);
                if (hours > 2 || hours < 0) {
                    fetchUpgradeConfig(DockerApplication.getAppContext());
                    schedulePeriodicUpgrade();
                }
            }
        } catch (Throwable e) {
            Log.e("PluginUpgradeConfig", "" + e);
        }
    }

    private void schedulePeriodicUpgrade() {
        try {
            // Removing first leaves only one task pending; 4 * INTERVAL_HOUR = 14,400,000 ms.
            handler.removeCallbacks(periodicUpgradeTask);
            handler.postDelayed(periodicUpgradeTask, 4 * AlarmManager.INTERVAL_HOUR);
        } catch (Exception e) {
            Log.e("PluginUpgradeConfig", "" + e);
        }
    }

    /**
     * A network that is still connecting counts as available; any error gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = connMgr.getActiveNetworkInfo();
            return net != null && net.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e("PluginUpgradeConfig", "" + e);
            return false;
        }
    }

    /**
     * The body is JSON: product with "_upgradectrl" appended, combo "cli_stgy", client version,
     * mid, uv and req_id fixed at 1, and the Base64 strategy query.
     */
    private class UpgradeConfigPolicy extends RequestApullPolicy {

        @Override
        public String getURI() {
            return ApullSdkConst.getAdPolicyUrl();
        }

        @Override
        public String getData() {
            JSONObject json = new JSONObject();
            JsonHelper.putStringJo(json, "product", AdConfig.getInstance().getProduct() + "_upgradectrl");
            JsonHelper.putStringJo(json, "combo", "cli_stgy");
            JsonHelper.putStringJo(json, "client_version", NewsSDK.getVersion());
            JsonHelper.putStringJo(json, "mid", NewsSDK.getMid());
            JsonHelper.putIntJo(json, "uv", 1);
            JsonHelper.putIntJo(json, "req_id", 1);
            JsonHelper.putStringJo(json, "client_strategy_query", buildStrategyQuery());
            return json.toString();
        }

        /**
         * Base64 of {"apull_sdk_version": ...}; NO_WRAP keeps line breaks out of the string placed
         * in the request JSON.
         */
        private String buildStrategyQuery() {
            JSONObject json = new JSONObject();
            JsonHelper.putStringJo(json, "apull_sdk_version", NewsSDK.getApullSdkVersion());
            return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
        }
    }
}
