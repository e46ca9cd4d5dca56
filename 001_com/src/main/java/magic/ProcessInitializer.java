/*
 * attach stores SystemClock.elapsedRealtime, which is unaffected by wall-clock changes. start
 * sends the difference to StatsReporter as process_init with cost_ms.
 */
package magic;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures a process's start: attach marks when the application is attached, start reports how
 * long the process took from there until its components were set up.
 */
public final class ProcessInitializer {

    private static long attachTime = -1;

    public static void attach(Context base) {
        attachTime = SystemClock.elapsedRealtime();
    }

    public static void start() {
        // -1 means attach has not run, so a start without an attach reports nothing. Attach at
        // 1000 and start at 1450 report "450".
        if (attachTime >= 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("cost_ms", String.valueOf(SystemClock.elapsedRealtime() - attachTime));
            StatsReporter.report("process_init", params);
        }
    }
}
