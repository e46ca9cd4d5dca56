/* Stand-in for the maker's news SDK (com.qihoo360.newssdk.control.policy): fetch() posts the policy's
 * data to its address on a background thread and hands the answer to the listener. When the system
 * property "magic.server" is set (e.g. http://127.0.0.1:8123), the request goes to that server
 * instead of the scheme://host[:port] of the address, path and query kept. */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestApullPolicyNetwork {

    private static final String TAG = "RequestApullPolicy";

    public interface Listener {
        void onResponse(Context context, long fromTime, long toTime, RequestApullPolicy policy, String response, int statusCode);
    }

    private final Context mContext;
    private final RequestApullPolicy mPolicy;
    private final Listener mListener;

    public RequestApullPolicyNetwork(Context context, RequestApullPolicy policy, Listener listener) {
        mContext = context;
        mPolicy = policy;
        mListener = listener;
    }

    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long fromTime = System.currentTimeMillis();
                String response = null;
                int statusCode = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(resolve(mPolicy.getURI())).openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    String data = mPolicy.getData();
                    OutputStream out = conn.getOutputStream();
                    out.write((data == null ? "" : data).getBytes("UTF-8"));
                    out.close();
                    statusCode = conn.getResponseCode();
                    InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            bytes.write(buf, 0, n);
                        }
                        in.close();
                        response = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "policy request failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (mListener != null) {
                    mListener.onResponse(mContext, fromTime, System.currentTimeMillis(), mPolicy, response, statusCode);
                }
            }
        }, TAG).start();
    }

    private static String resolve(String url) {
        String server = System.getProperty("magic.server");
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
            end++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }
}
