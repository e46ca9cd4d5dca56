/* Stand-in for the container engine (host program): holds the app's StubInjector, whose hooks the
 * engine calls around the applications and activities it runs (see PluginApplication). */
package com.lbextern.hook.handle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class PluginInstrumentation {

    private static volatile StubInjector stubInjector;

    public static void setStubInjector(StubInjector injector) {
        stubInjector = injector;
    }

    public static StubInjector getStubInjector() {
        return stubInjector;
    }

    /**
     * id is the user space the application or activity runs in.
     */
    public interface StubInjector {

        void onPreNewApplication(ClassLoader cl, String className, Context previousContext, int id);

        void onPostApplicationOnCreate(Application app, int id);

        void onPreActivityOnCreate(Activity activity, int id);

        void onPostActivityOnCreate(Activity activity, int id);

        void onPostActivityOnStart(Activity activity, int id);

        void onPostActivityOnResume(Activity activity, int id);

        void onPostActivityOnPause(Activity activity, int id);

        void onPostActivityOnStop(Activity activity, int id);

        void onPostActivityOnDestroy(Activity activity, int id);
    }
}
