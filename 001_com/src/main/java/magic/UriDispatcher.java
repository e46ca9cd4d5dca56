/*
 * Sends a URI to the handler registered for its scheme. The static block registers
 * BrowserUriHandler for http and https and ActivityUriHandler for "activity" when the class loads.
 * Null URIs and unknown schemes are ignored without error.
 */
package magic;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class UriDispatcher {
    /**
     * Keyed by the scheme strings exactly as returned; registering a scheme again replaces the
     * earlier handler.
     */
    private static final Map<String, UriHandler> handlers = new HashMap<>();

    static {
        register(new BrowserUriHandler());
        register(new ActivityUriHandler());
    }

    interface UriHandler {
        @NonNull
        String[] getSchemes();
        void handleUri(Context ctx, Uri uri);
    }

    static void register(UriHandler handler) {
        // Every scheme a handler reports is mapped to that same handler instance.
        for (String scheme : handler.getSchemes()) {
            handlers.put(scheme, handler);
        }
    }

    public static void dispatch(Context ctx, @Nullable Uri uri) {
        if (uri != null) {
            // The lookup is case-sensitive, so "HTTP" finds no handler; a URI with no scheme looks
            // up a null key and finds nothing.
            UriHandler uriHandler = handlers.get(uri.getScheme());
            if (uriHandler != null) {
                uriHandler.handleUri(ctx, uri);
            }
        }
    }
}
