/*
 * Shows the given text as a long toast through the application context, so callers need no
 * activity of their own.
 */
package magic;

import android.widget.Toast;

import com.qihoo.magic.DockerApplication;

/**
 * Shows a tip text to the user (a long toast over whatever is on screen).
 */
public class TipsHelper {

    public static void showTips(String content) {
        Toast.makeText(DockerApplication.getAppContext(), content, Toast.LENGTH_LONG).show();
    }
}
