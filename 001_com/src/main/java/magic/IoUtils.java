/*
 * Stream helpers: closeQuietly closes anything closable and swallows failures, and prepareFile
 * uses it to copy a bundled asset into app-private storage once, so later calls find the file
 * already in place.
 */
package magic;

import android.content.Context;

import com.qihoo.magic.DockerApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is dropped, so a finally block that calls this never
                // hides the outcome that was already decided.
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Makes sure the app's private file {@code name} exists: when it is missing, the asset of the
     * same name is copied there. Returns false when there is neither.
     */
    public static boolean prepareFile(String name) {
        Context context = DockerApplication.getAppContext();
        File file = context.getFileStreamPath(name);
        if (file.exists()) {
            return true;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(name);
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            int len;
            // Copies at most 4096 bytes per write until read returns end of stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            // Removes a partly written copy so that the next call does not see it as present and
            // skip the copy.
            file.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
}
