/*
 * Requests are redirected in two ways. create installs a route planner that swaps the target host
 * on each request for Apache HttpClient users. resolve rewrites URL strings for HttpURLConnection
 * callers such as DownloadTask and ImageLoader. Both read the property at each request, so setting
 * or clearing it takes effect without rebuilding clients.
 */
package magic;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * Makes the app's HTTP clients. When the system property "magic.server" is set (e.g.
 * "http://127.0.0.1:8123"), every request goes to that server instead of the host in its URL; the
 * path and query stay.
 */
public final class HttpClientFactory {

    public static final String SERVER_PROPERTY = "magic.server";

    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    public static HttpClient create(Context context) {
        final DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner(new DefaultHttpRoutePlanner(client.getConnectionManager().getSchemeRegistry()) {
            @Override
            public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
                // Only the endpoint the connection goes to changes; the request itself is passed
                // on as it is.
                return super.determineRoute(resolveHost(target), request, context);
            }
        });
        // Both the connect timeout and the socket read timeout are 30 seconds.
        return withTimeout(client, DEFAULT_TIMEOUT);
    }

    public static HttpClient withTimeout(HttpClient client, int timeoutMs) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutMs);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeoutMs);
        return client;
    }

    /**
     * The URL to open: with "magic.server" set, its scheme://host[:port] is replaced by the
     * server's; otherwise the URL itself.
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        if (server.endsWith("/")) {
            // Drops one trailing slash so that the kept path's leading slash is not doubled.
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }

    private static HttpHost resolveHost(HttpHost target) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return target;
        }
        URI uri = URI.create(server);
        // A server without a port gives -1, which HttpHost takes as the scheme's default port.
        return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
    }
}
