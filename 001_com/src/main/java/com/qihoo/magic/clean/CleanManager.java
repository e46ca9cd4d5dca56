/*
 * A lazily created singleton. Its init starts one background thread, named after TAG, that walks
 * the cache directory recursively and deletes every file last modified before the cutoff.
 */
package com.qihoo.magic.clean;

import android.util.Log;

import com.qihoo.magic.AppConfig;
import com.qihoo.magic.DockerApplication;

import java.io.File;

/**
 * Cleans the app's own leftovers in the main process: files in the cache directory that are older
 * than a week are deleted, off the main thread.
 */
public class CleanManager {

    private static final String TAG = "CleanManager";
    /**
     * 7 × 24 × 3600 × 1000 gives 604,800,000 ms.
     */
    private static final long MAX_AGE = 7 * 24 * 3600 * 1000L;

    private static CleanManager instance;

    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            instance = new CleanManager();
        }
        return instance;
    }

    private CleanManager() {
    }

    public void init() {
        final File cacheDir = DockerApplication.getAppContext().getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cutoff is taken once, so every file is judged against the same time; a file
                // modified exactly at the cutoff is kept, because the test is strictly less than.
                int deleted = clean(cacheDir, System.currentTimeMillis() - MAX_AGE);
                if (AppConfig.DEBUG) Log.d(TAG, "deleted " + deleted + " old cache files");
            }
        }, TAG).start();
    }

    private static int clean(File dir, long before) {
        int deleted = 0;
        // listFiles returns null for a path that is not a readable directory, and a null dir is
        // handled the same way, so both count 0.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                // Directories are descended into but never deleted, even when they end up empty.
                if (f.isDirectory()) {
                    deleted += clean(f, before);
                } else if (f.lastModified() < before && f.delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }
}
