package magic;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.os.Bundle;

import com.qihoo.magic.DockerApplication;

/**
 * Tells one listener when an activity of this app starts or stops and when a service of this app
 * is created (the services report themselves through onServiceCreate).
 */
public final class ActivityLifecycleRegistry {

    public interface Listener {
        void onActivityStart(Activity activity);

        void onActivityStop(Activity activity);

        void onServiceCreate(Service service);
    }

    private static volatile Listener listener;

    /** Replaces the listener and follows the activities of the running application. */
    public static void register(Listener l) {
        listener = l;
        Application app = DockerApplication.getAppContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Listener current = listener;
                if (current != null) {
                    current.onActivityStart(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Listener current = listener;
                if (current != null) {
                    current.onActivityStop(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void onServiceCreate(Service service) {
        Listener current = listener;
        if (current != null) {
            current.onServiceCreate(service);
        }
    }
}
