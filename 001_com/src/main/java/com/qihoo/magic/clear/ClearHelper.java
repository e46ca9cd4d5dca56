/*
 * The state shared between activity pause callbacks and ClearManager. A set, guarded by its own
 * monitor, collects package names in first-pause order with no duplicates. takePausedPackages
 * hands over a snapshot and empties the set in one locked step.
 */
package com.qihoo.magic.clear;

import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers the apps of the docker that went to the background (an activity paused), so that
 * ClearManager can stop them when memory runs low. The app's own package is never recorded.
 */
public class ClearHelper {

    /**
     * A LinkedHashSet, so a package paused twice is recorded once, at its first position.
     */
    private static final Set<String> pausedPackages = new LinkedHashSet<String>();

    public static void onActivityPaused(String packageName) {
        if (TextUtils.isEmpty(packageName)
                || packageName.equals(DockerApplication.getAppContext().getPackageName())) {
            return;
        }
        synchronized (pausedPackages) {
            pausedPackages.add(packageName);
        }
    }

    /** The recorded packages, which are forgotten. */
    static List<String> takePausedPackages() {
        synchronized (pausedPackages) {
            // Copying and clearing under the same lock means a pause arriving at the same moment
            // lands either in this list or in the next one, never lost.
            List<String> list = new ArrayList<String>(pausedPackages);
            pausedPackages.clear();
            return list;
        }
    }
}
