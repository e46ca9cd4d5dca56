/*
 * Holds a stream-to-file copy and the quiet close helper it uses; failures are reported as a false
 * return and are never thrown.
 */
package magic;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the stream into the file, replacing its content, and closes the stream. Returns false
     * when reading or writing fails.
     */
    public static boolean copyToFile(InputStream in, File dest) {
        OutputStream out = null;
        try {
            // Opening the output truncates an existing file, so a copy that fails partway leaves
            // dest partly written.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on success and on failure alike; close errors are ignored
            // because the result is already decided.
            close(out);
            close(in);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
