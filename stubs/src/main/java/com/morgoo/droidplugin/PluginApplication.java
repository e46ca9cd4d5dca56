/* Stand-in for the container engine (host program): the engine's base Application. It keeps the
 * application context, tells a plugin process (name containing ":Plugin") from the others, and
 * calls PluginInstrumentation's StubInjector hooks around the activities this process runs. */
package com.morgoo.droidplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.lbextern.hook.handle.PluginInstrumentation;

import java.util.List;

public class PluginApplication extends Application {

    private static Application appContext;
    private static volatile String processName;

    /** The application object of this process (callers register lifecycle callbacks on it). */
    public static Application getAppContext() {
        return appContext;
    }

    /**
     * True in a process whose name contains ":Plugin", where the engine runs the apps of the
     * docker.
     */
    public static boolean isPluginProcess() {
        String name = getCurrentProcessName();
        return name != null && name.contains(":Plugin");
    }

    /**
     * Sets the process name isPluginProcess reads (null looks it up again), as when the engine
     * starts this process under a name of its own.
     */
    public static void setCurrentProcessName(String name) {
        processName = name;
    }

    private static String getCurrentProcessName() {
        if (processName != null) {
            return processName;
        }
        if (appContext != null) {
            try {
                ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            } catch (Exception e) {
                // fall through to the platform's answer
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new StubInjectorCallbacks());
    }

    /**
     * Forwards the activity lifecycle to the StubInjector set at the time of each event. The
     * activities of this process run in user space 0.
     */
    private static class StubInjectorCallbacks implements ActivityLifecycleCallbacks {

        private static final int USER_ID = 0;

        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
            if (injector != null) {
                injector.onPreActivityOnCreate(activity, USER_ID);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
            if (injector != null) {
                injector.onPostActivityOnCreate(activity, USER_ID);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPostStarted(Activity activity) {
            PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
            if (injector != null) {
                injector.onPostActivityOnStart(activity, USER_ID);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
            if (injector != null) {
                injector.onPostActivityOnResume(activity, USER_ID);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityPostPaused(Activity activity) {
            PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
            if (injector != null) {
                injector.onPostActivityOnPause(activity, USER_ID);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityPostStopped(Activity activity) {
            PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
            if (injector != null) {
                injector.onPostActivityOnStop(activity, USER_ID);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {
            PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
            if (injector != null) {
                injector.onPostActivityOnDestroy(activity, USER_ID);
            }
        }
    }
}
