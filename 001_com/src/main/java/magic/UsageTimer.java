package magic;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures named intervals. startTimer records the start time for a key, and stopTimer removes the
 * key and returns the elapsed whole seconds, or -1 if the key was never started or was already
 * stopped.
 */
public final class UsageTimer {
    private static class Session {
        final String key;
        long startTime = -1l;
        long stopTime = -1l;

        Session(String key) {
            this.key = key;
        }

        void start() {
            startTime = System.currentTimeMillis();
            stopTime = -1l;
        }

        int stop() {
            stopTime = System.currentTimeMillis();
            // Adding 500 ms rounds to the nearest second: 1,499 ms gives 1 and 1,500 ms gives 2.
            // Wall-clock time is used, so clock changes alter the result.
            return (int) ((stopTime - startTime + 500) / 1000);
        }
    }

    private static Map<String, Session> sessions = new ConcurrentHashMap<>(1);

    public static void startTimer(@NonNull String key) {
        Session session = sessions.get(key);
        if (session == null) {
            session = new Session(key);
            sessions.put(key, session);
        }

        // Starting a key that is already running restarts it from now.
        session.start();
    }

    public static int stopTimer(@NonNull String key) {
        Session session = sessions.remove(key);
        return session != null ? session.stop() : -1;
    }
}
