/*
 * Two network helpers. requestJson posts one JSON body through a client from HttpClientFactory and
 * turns the reply into a JSONObject: transport errors are thrown, and bad replies give null.
 * getMacAddress scans the device's interfaces for the Wi-Fi one and formats its hardware address.
 */
package magic;

import android.content.Context;

import com.qihoo.magic.DockerApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;

public final class NetworkUtils {

    /**
     * Posts {@code request} as JSON to {@code url} and returns the JSON answer, or null when the
     * server answers with an error status or something that is not JSON. The request key is not
     * applied: the body goes as plain JSON. A failure to reach the server throws ApiException.
     */
    public static JSONObject requestJson(Context context, String url, JSONObject request, byte[] requestKey,
                                         Map<String, String> headers) throws ApiException {
        // A null context falls back to the application context.
        HttpClient client = HttpClientFactory.create(context != null ? context : DockerApplication.getAppContext());
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new StringEntity(request.toString(), "UTF-8"));
            post.setHeader("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are set after Content-Type, so a caller header with that name
                    // replaces the default.
                    post.setHeader(header.getKey(), header.getValue());
                }
            }
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
            // Any status outside 200-299 gives null, for example 404 or 302; a 2xx reply with no
            // entity also gives null.
            if (status / 100 != 2 || body == null) {
                return null;
            }
            return new JSONObject(body);
        } catch (IOException e) {
            throw new ApiException(e);
        } catch (JSONException e) {
            return null;
        } finally {
            // Aborting in every case releases the connection, whether or not the body was read.
            post.abort();
        }
    }

    /** The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" when there is none. */
    public static String getMacAddress() {
        try {
            // getNetworkInterfaces may return null; Collections.list then throws, and the catch
            // turns that into an empty result.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // Each byte becomes two hex digits, with negative bytes shown as their
                        // unsigned value; for example -16 becomes f0.
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no interfaces
        }
        return "";
    }
}
