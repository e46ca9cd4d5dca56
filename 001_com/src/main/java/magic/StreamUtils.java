/*
 * Reads an InputStream fully into memory in 4 KiB chunks and decodes the collected bytes as UTF-8.
 */
package magic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /** Reads the stream to its end as UTF-8 text. */
    public static String readString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 only at the end of the stream. The stream is left open for the caller to
        // close.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
