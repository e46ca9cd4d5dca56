/*
 * A single static check that uses the first entry of SUPPORTED_ABIS, falling back to CPU_ABI when
 * that list is empty, so "x86_64" also counts.
 */
package magic;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {

    /**
     * The docker loads Xposed modules through its native ARM hooks, so Xposed is off on devices
     * whose primary ABI is x86.
     */
    public static boolean isXposedDisabled() {
        String[] abis = Build.SUPPORTED_ABIS;
        String abi = (abis != null && abis.length > 0) ? abis[0] : Build.CPU_ABI;
        return abi != null && abi.startsWith("x86");
    }
}
