/*
 * Finds an area code for the device's position once per process and stores it under
 * "key_last_locate_city" in the default shared preferences. requestLocation uses the last known
 * fix, or listens to the network provider for 30 seconds. onLocationFound then sends the
 * coordinates through queryAdcode to a reverse-geocoding HTTP endpoint. Each request URL is signed
 * with an MD5 of the path, parameters, key, timestamp and secret. isLocationRequestDue is a
 * separate 24-hour gate that callers can check first.
 */
package magic;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ipcpref.WorkerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class CityLocator {

    private final static String TAG = CityLocator.class.getSimpleName();

    /**
     * Set after the first successful store; later fixes in the same process are ignored.
     */
    private static boolean cityLocated = false;

    /**
     * A true answer also stamps the current time, so a second call right after returns false.
     * Math.abs treats a clock moved backward like one moved forward. With no preferences it
     * answers true without recording anything.
     */
    public static boolean isLocationRequestDue() {
        SharedPreferences preferences = Pref.getDefaultSharedPreferences();
        if (preferences != null) {
            long now = System.currentTimeMillis();
            long diff = Math.abs(now - preferences.getLong("last_request_location_time", 0L));
            // 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int.
            boolean overTwentyFourHours = diff > 24 * 3600 * 1000;
            if (overTwentyFourHours) {
                preferences.edit().putLong("last_request_location_time", now).apply();
            }
            return overTwentyFourHours;
        }
        return true;
    }

    /**
     * Returns "" on any failure (network, parsing, a status other than "10000", or a code shorter
     * than four characters), so callers test for emptiness instead of catching.
     */
    private static String queryAdcode(String lat, String lng) {
        String adcode = "";
        // buildGeocodeUrl takes longitude first, so the arguments are given in that order; pois is
        // always 0.
        String url = buildGeocodeUrl(lng, lat, 0);
        // 20,000 ms timeout.
        HttpClient client = HttpClientFactory.withTimeout(HttpClientFactory.create(DockerApplication.getAppContext()), 20000);

        BufferedReader reader = null;
        String response;
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse httpResponse = client.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            String sResponse;
            StringBuilder s = new StringBuilder();
            // readLine strips line breaks, so the lines are joined with no separator, which is
            // enough for JSON.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            response = s.toString();
            JSONObject root = new JSONObject(response);
            if ("10000".equals(root.getString("status"))) {
                // "result" and "addressComponent" are read as strings and parsed again to reach
                // the nested "adcode".
                JSONObject result = new JSONObject(root.getString("result"));
                result = new JSONObject(result.getString("addressComponent"));
                adcode = result.getString("adcode");
                adcode = toAreaCode(adcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the request is aborted and the reader closed after success as well as
            // failure.
            request.abort();
            IoUtils.closeQuietly(reader);
        }
        return adcode;
    }

    /**
     * Returns at once when there is no network. Otherwise it either reports the cached fix on the
     * calling thread or leaves a listener running for 30 seconds.
     */
    public static void requestLocation() {
        final Context ctx = DockerApplication.getAppContext();
        if (!JsonHttpClient.isNetworkAvailable(ctx)) {
            return;
        }

        LocationListener locationListener;
        final LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        Location lastKnownLocation = null;
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // Any exception here, for example from a missing provider or permission, leaves
            // lastKnownLocation null, which falls through to the listener path.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (lastKnownLocation != null) {
            onLocationFound(lastKnownLocation);
        } else {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocationFound(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            try {
                // Always listens to the network provider, whichever provider was picked above. 0
                // ms and 0 m deliver every update, and each one goes to onLocationFound, which
                // stops acting after the first success.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Placed in finally so the removal is scheduled even when the request threw; 30 *
                // 1000 = 30,000 ms.
                WorkerThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            locationManager.removeUpdates(locationListener);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, 30 * 1000);
            }
        }
    }

    /**
     * An empty result leaves cityLocated false, so a later fix in the same process can retry.
     */
    private static void onLocationFound(Location location) {
        if (location != null && !cityLocated) {
            String cityId;
            try {
                cityId = queryAdcode(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                if (!TextUtils.isEmpty(cityId)) {
                    Pref.getDefaultSharedPreferences().edit().putString("key_last_locate_city", cityId).apply();
                    cityLocated = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The query string carries lng, lat, pois, apikey, active_time in seconds, and sn. lng, lat
     * and pois must appear in the same order and form as tokenParam in buildSignature, because the
     * signature covers that exact text.
     */
    private static String buildGeocodeUrl(String lon, String lat, int pois) {
        long active_time = System.currentTimeMillis() / 1000;
        String service_url = "http://api.map.so.com/api/coder/regeo";
        String param = "lng=" + lon + "&lat=" + lat + "&pois=" + pois;
        String apikey = "YOUR_API_KEY";
        StringBuilder url = new StringBuilder();
        url.append(service_url).append("?").append(param)
                .append("&apikey=").append(apikey).append("&active_time=").append(active_time)
                .append("&sn=").append(buildSignature(lon, lat, pois, active_time));
        return url.toString();
    }

    private static String buildSignature(String lon, String lat, int pois, long currentTime) {

        String org_url = "/api/coder/regeo";
        String apikey = "YOUR_API_KEY";
        String secretKey = "YOUR_SECRET_KEY";
        String tokenParam = "lng=" + lon + "&lat=" + lat + "&pois=" + pois;

        // Signed text layout: path?params#apikey#time#secret.
        String sign = org_url + "?" + tokenParam + "#" + apikey + "#" + currentTime + "#" + secretKey;

        return md5(sign);
    }

    private static String md5(String key) {
        String s = "";
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            // BigInteger with signum 1 keeps the digest non-negative, and %032x pads with zeros,
            // so a hash with a leading zero byte still gives 32 hex characters; on failure "" is
            // returned.
            s = String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Keeps the first four characters, e.g. "110105" becomes "1101"; empty or shorter input gives
     * "", which queryAdcode then reports as failure.
     */
    private static String toAreaCode(String origin) {
        return !TextUtils.isEmpty(origin) && origin.length() >= 4 ? origin.substring(0, 4) : "";
    }
}
