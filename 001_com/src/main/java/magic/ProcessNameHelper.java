/*
 * getCurrentProcessName caches the result of findProcessName under the class lock. findProcessName
 * asks ActivityManager for the entry whose pid matches this process, and falls back to reading the
 * process's command line from /proc.
 */
package magic;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.qihoo.magic.DockerApplication;

import java.io.FileInputStream;
import java.util.List;

/**
 * The name of the process this code runs in, e.g. "com.qihoo.magic.xposed" for the main process
 * or "com.qihoo.magic.xposed:CoreService". It is looked up once and then kept.
 */
public final class ProcessNameHelper {

    private static String processName;

    public static synchronized String getCurrentProcessName() {
        if (processName == null) {
            // A null result is not cached, so the next call tries the lookup again.
            processName = findProcessName();
        }
        return processName;
    }

    /**
     * Sets the name the lookups return (null looks it up again), for a test that plays another
     * process.
     */
    public static synchronized void setCurrentProcessName(String name) {
        processName = name;
    }

    private static String findProcessName() {
        int pid = Process.myPid();
        try {
            Context context = DockerApplication.getAppContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The first entry with a matching pid wins. No match, a null list or an
                    // exception all fall through to /proc.
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            // fall back to the command line below
        }
        return readCmdline(pid);
    }

    private static String readCmdline(int pid) {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buffer = new byte[256];
            // A single read of at most 256 bytes: a longer command line is cut there, and a read
            // that returns -1 gives null.
            int len = in.read(buffer);
            int end = 0;
            // The file holds NUL-separated arguments, and the name is everything before the first
            // NUL; for example "a:b\0x" gives "a:b".
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end) : null;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
