/*
 * Works out which of the app's processes the code runs in by matching the current process name
 * against the package name and known suffixes, then caches the result in a static field. Each
 * public query triggers detection while the cached value is -1, which means not yet detected or
 * unrecognised.
 */
package magic;

import android.text.TextUtils;

import com.morgoo.helper.Log;
import com.qihoo.magic.DockerApplication;

public final class ProcessType {

    private static final String LOG_TAG = ProcessType.class.getSimpleName();

    // process type
    private static final int DOCKER_MAIN_PROCESS = 0;
    private static final int DOCKER_DAEMON_PROCESS = 1;
    private static final int CORE_SERVICE_PROCESS = 2;
    private static final int UPDATE_PROCESS = 3;
    private static final int MESSAGE_PROCESS = 4;
    private static final int EXDEVICE_PROCESS = 5;
    private static final int PLUGIN_PROCESS = 6;
    private static final int FLOAT_WINDOW_PROCESS = 7;

    /**
     * Not synchronized; concurrent first calls may both run detection, which gives the same answer
     * each time.
     */
    private static int processType = -1;

    private static void detectProcessType() {
        String processName = ProcessNameHelper.getCurrentProcessName();

        // An empty name leaves the type at -1, so the next query tries again.
        if (!TextUtils.isEmpty(processName)) {
            String defName = DockerApplication.getAppContext().getPackageName();
            // The main process is the one whose name equals the package name with no suffix.
            if (processName.equals(defName)) {
                processType = DOCKER_MAIN_PROCESS;
            } else if (processName.endsWith(":CoreService")) {
                processType = CORE_SERVICE_PROCESS;
            } else if (processName.endsWith(":Update")) {
                processType = UPDATE_PROCESS;
            } else if (processName.endsWith(":message")) {
                processType = MESSAGE_PROCESS;
            } else if (processName.endsWith(":daemon")) {
                processType = DOCKER_DAEMON_PROCESS;
            } else if (processName.endsWith(":exdevice")) {
                processType = EXDEVICE_PROCESS;
            } else if (processName.contains(":Plugin")) {
                processType = PLUGIN_PROCESS;
            } else if (processName.contains(":FloatWindow")) {
                processType = FLOAT_WINDOW_PROCESS;
            } else {
                // An unrecognised name stays at -1 and is detected and logged again on every
                // query.
                Log.e(LOG_TAG, "Process need type:" + processName);
            }

            android.util.Log.i(LOG_TAG, processName + ":pt:" + processType);
        }
    }

    public static boolean isCoreServiceProcess() {
        if (processType == -1) {
            detectProcessType();
        }

        return processType == CORE_SERVICE_PROCESS;
    }

    public static boolean isMainProcess() {
        if (processType == -1) {
            detectProcessType();
        }

        return processType == DOCKER_MAIN_PROCESS;
    }

}
