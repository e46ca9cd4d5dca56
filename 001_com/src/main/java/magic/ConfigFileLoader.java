/*
 * Lets a downloaded config take the place of the bundled one: the caller gets whichever stream
 * opens first and is the one who must close it.
 */
package magic;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a config file: the downloaded copy in the app's files directory when there is one, else
 * the copy bundled in the assets.
 */
public class ConfigFileLoader {

    /** Null when neither copy can be opened. */
    public static InputStream open(Context context, String fileName) {
        try {
            File downloaded = new File(context.getFilesDir(), fileName);
            // An empty downloaded file (length 0) is skipped in favour of the asset, so a
            // zero-byte download never hides the bundled copy.
            if (downloaded.isFile() && downloaded.length() > 0) {
                return new FileInputStream(downloaded);
            }
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            return null;
        }
    }
}
