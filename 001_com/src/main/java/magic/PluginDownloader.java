/*
 * Wraps DownloadTask: it fires the start listener at once on the caller's thread, passes the
 * task's failure callback on to the fail listener, and then runs the task.
 */
package magic;

import android.content.Context;
import android.view.View;

/**
 * Starts plugin downloads. The start and fail listeners are called with a null view.
 */
public class PluginDownloader {

    /**
     * @param async run the download on its own thread (else on the caller's)
     * @param notify unused: the caller shows the progress itself
     */
    public static void startDownload(Context context, final DownloadRequest request,
            View.OnClickListener startListener, final View.OnClickListener failListener,
            DownloadTask.DownloadProgressListener progressListener, boolean async, boolean notify) {
        if (startListener != null) {
            // Runs before the download begins, even if the task fails later.
            startListener.onClick(null);
        }
        DownloadTask task = new DownloadTask(request, progressListener, new DownloadTask.FailureListener() {
            @Override
            public void onFailed(DownloadRequest r, Exception e) {
                if (failListener != null) {
                    failListener.onClick(null);
                }
            }
        });
        if (async) {
            // The new thread is named "download-" followed by the request's package name.
            new Thread(task, "download-" + request.packageName).start();
        } else {
            // With async false, the call blocks until the download ends.
            task.run();
        }
    }
}
