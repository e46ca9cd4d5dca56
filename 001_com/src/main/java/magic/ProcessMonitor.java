/*
 * start registers one ComponentCallbacks2 on the application context and keeps it in a static
 * field, so that stop can unregister that same object. Each memory callback goes to report, which
 * adds the process name and sends the event to StatsReporter.
 */
package magic;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.qihoo.magic.DockerApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the memory pressure on this process: each trim-memory call and low-memory call the
 * system makes is reported with the process name. stop ends the watch.
 */
public final class ProcessMonitor {

    private static ComponentCallbacks2 callbacks;

    public static synchronized void start() {
        if (callbacks != null) {
            // Without this, calling start twice would register two callbacks and double every
            // report.
            stop();
        }
        callbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                report("process_trim_memory", level);
            }

            @Override
            public void onLowMemory() {
                // -1 tells report to leave out the level, because a low-memory call has none.
                report("process_low_memory", -1);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
        };
        DockerApplication.getAppContext().registerComponentCallbacks(callbacks);
    }

    public static synchronized void stop() {
        if (callbacks != null) {
            DockerApplication.getAppContext().unregisterComponentCallbacks(callbacks);
            // Clearing the field makes a second stop do nothing.
            callbacks = null;
        }
    }

    private static void report(String event, int level) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", ProcessNameHelper.getCurrentProcessName());
        if (level >= 0) {
            params.put("level", String.valueOf(level));
        }
        StatsReporter.report(event, params);
    }
}
