/*
 * Opens http and https URIs in the in-app BrowserActivity, passing the URI as the intent data and
 * "handle_back_button" set to true.
 */
package magic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.magic.BrowserActivity;

class BrowserUriHandler implements UriDispatcher.UriHandler {
    @Override
    public String[] getSchemes() {
        return new String[]{"http", "https"};
    }

    @Override
    public void handleUri(Context context, Uri uri) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(uri);
        intent.putExtra("handle_back_button", true);
        context.startActivity(intent);
    }
}
