/*
 * Stores the application context given to init and logs it in debug builds; nothing in the class
 * reads the field back.
 */
package magic;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

/**
 * The scenes (moments such as an unlock) in which the core service process acts; none is set up
 * in this version, so init only records the context.
 */
public class SceneManager {

    private static final String TAG = "SceneManager";

    private Context context;

    public void init(Context context) {
        // Keeping the application context means an activity or service passed in is not held by
        // this object.
        this.context = context.getApplicationContext();
        if (AppConfig.DEBUG) Log.d(TAG, "init " + this.context);
    }
}
