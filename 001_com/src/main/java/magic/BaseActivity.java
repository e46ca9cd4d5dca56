package magic;

import android.app.Activity;

/**
 * Common base of the app's own full-screen pages (settings, feedback, plugin list).
 */
public class BaseActivity extends Activity {
}
