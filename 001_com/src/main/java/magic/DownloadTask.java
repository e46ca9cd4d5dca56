/*
 * run does the whole transfer on the calling thread, so it belongs on a worker thread. It opens
 * the URL through HttpClientFactory.resolve, streams the body into savePath plus ".tmp", checks
 * the byte count and renames the temp file into place. Progress goes to one listener and any
 * failure, with its exception, goes to the other; both listeners are optional.
 */
package magic;

import android.util.Log;

import com.qihoo.magic.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one request to its file over HTTP, reporting the bytes written. The last report is
 * (size, size) once the file is complete.
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";

    public interface DownloadProgressListener {
        void onProgress(long progress, long total);
    }

    public interface FailureListener {
        void onFailed(DownloadRequest request, Exception e);
    }

    private final DownloadRequest request;
    private final DownloadProgressListener progressListener;
    private final FailureListener failureListener;

    public DownloadTask(DownloadRequest request, DownloadProgressListener progressListener,
            FailureListener failureListener) {
        this.request = request;
        this.progressListener = progressListener;
        this.failureListener = failureListener;
    }

    @Override
    public void run() {
        File file = new File(request.savePath);
        File temp = new File(request.savePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            if (file.exists() && request.overwrite) {
                file.delete();
            }
            conn = (HttpURLConnection) new URL(HttpClientFactory.resolve(request.url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 is thrown as an IOException so it takes the same failure
            // path: the temp file is deleted and the failure listener is told.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + request.url);
            }
            // This is -1 when the server sends no length; in that case no progress is reported
            // during the copy and the length check below is skipped.
            long total = conn.getContentLength();
            long progress = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress += n;
                    // Reports stop short of the total. For example, a 1000-byte body read as 600 +
                    // 400 reports only (600, 1000); the (1000, 1000) report waits until the rename
                    // succeeds.
                    if (total > 0 && progress < total && progressListener != null) {
                        progressListener.onProgress(progress, total);
                    }
                }
            } finally {
                IoUtils.closeQuietly(out);
                IoUtils.closeQuietly(in);
            }
            // A short body, such as 800 of 1000 bytes, and a failed rename both end here; the
            // target is left untouched and the temp file is deleted in the catch.
            if ((total > 0 && progress != total) || !temp.renameTo(file)) {
                throw new java.io.IOException("incomplete download " + progress + "/" + total);
            }
            if (AppConfig.DEBUG) Log.d(TAG, "downloaded " + request.url + " -> " + file + " " + progress);
            if (progressListener != null) {
                progressListener.onProgress(progress, progress);
            }
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + request.url, e);
            // Removes the partial file so that the next attempt starts from nothing.
            temp.delete();
            if (failureListener != null) {
                failureListener.onFailed(request, e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
