/*
 * Holds an exclusive lock on the opened file for one lock/unlock cycle. The constructor opens the
 * stream and takes its channel, tryLock asks that channel for a lock, and unlock releases the lock
 * and closes both channel and stream, so the same instance cannot lock again afterwards. Every
 * failure is printed and swallowed, leaving tryLock returning false. Both methods synchronize on
 * the instance.
 */
package com.qihoo.magic.xposed;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * This holds an exclusive lock on a file in the app's private files directory. filePath must be a
 * bare file name, and MODE_PRIVATE truncates the file when it opens.
 */
public final class FileLocker {

    private final Context context;
    private FileOutputStream outputStream;
    private FileChannel fileChannel;
    private FileLock lock;

    public FileLocker(Context context, String filePath) {
        this.context = context;
        try {
            // If opening fails the channel stays null, and every later tryLock returns false.
            this.outputStream = this.context.openFileOutput(filePath, Context.MODE_PRIVATE);
            if (this.outputStream != null) {
                this.fileChannel = this.outputStream.getChannel();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public final synchronized boolean tryLock() {
        boolean ret = false;
        if (this.fileChannel != null) {
            try {
                // FileChannel.lock blocks until the exclusive lock is granted, so this call can
                // wait on another holder.
                this.lock = this.fileChannel.lock();
                ret = this.lock != null;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return ret;
    }

    public final synchronized void unlock() {
        if (this.lock != null) {
            try {
                this.lock.release();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (this.fileChannel != null) {
            try {
                this.fileChannel.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
