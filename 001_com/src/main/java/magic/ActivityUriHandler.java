package magic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class ActivityUriHandler implements UriDispatcher.UriHandler {

    @NonNull
    @Override
    public String[] getSchemes() {
        return new String[]{"activity"};
    }

    @Override
    public void handleUri(Context ctx, Uri uri) {
        // Both host and path are required; otherwise the URI is dropped without any error.
        if (!TextUtils.isEmpty(uri.getHost()) && !TextUtils.isEmpty(uri.getPath())) {
            // substring(1) removes the "/" that a non-empty URI path begins with.
            ComponentName component = new ComponentName(uri.getHost(), uri.getPath().substring(1));
            Intent intent = new Intent();
            intent.setComponent(component);
            ctx.startActivity(intent);
        }
    }
}
