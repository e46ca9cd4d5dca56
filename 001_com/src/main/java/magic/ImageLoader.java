/*
 * load and displayImage check the cache on the caller's thread and set a hit at once. A miss goes
 * to a two-thread pool, which runs loadBitmap and posts the result back to the main thread.
 * loadBitmap fills the shared cache, so later calls for the same uri skip the work. A failed load
 * leaves the view as it was.
 */
package magic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from an http(s) URL or a file path off the UI thread and keeps the recent ones in
 * memory.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private static ImageLoader instance;

    /**
     * The size is counted in entries, not bytes, because sizeOf is not overridden: at most 40
     * bitmaps are kept, and the least recently used is dropped first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * For list rows: the image is set only if the view still carries the tag it had when the load
     * started, so a recycled row does not get another row's image.
     */
    public void displayImage(ImageView view, String uri) {
        load(view, uri, true);
    }

    public void load(ImageView view, String uri) {
        load(view, uri, false);
    }

    private void load(final ImageView view, final String uri, final boolean checkTag) {
        if (view == null || TextUtils.isEmpty(uri)) {
            return;
        }
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            // A cache hit is set without the tag check, since it lands before the view can be
            // reused.
            view.setImageBitmap(cached);
            return;
        }
        // Captured now so the posted runnable can compare it with the view's tag at the moment the
        // bitmap arrives.
        final Object tag = view.getTag();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(uri);
                if (bitmap == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same object or equal tags pass. For example, a row tagged 3 when
                        // loading starts but tagged 7 when the bitmap arrives keeps its newer
                        // image.
                        if (!checkTag || tag == view.getTag() || (tag != null && tag.equals(view.getTag()))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Loads on the calling thread; null when the image cannot be read. */
    public Bitmap loadBitmap(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Bitmap bitmap = cache.get(uri);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(HttpClientFactory.resolve(uri)).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                InputStream in = null;
                try {
                    in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    IoUtils.closeQuietly(in);
                    conn.disconnect();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadBitmap " + uri + ": " + e);
        }
        // Failures are not cached, so a later call tries the uri again.
        if (bitmap != null) {
            cache.put(uri, bitmap);
        }
        return bitmap;
    }
}
