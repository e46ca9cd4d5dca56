/*
 * Both readers swallow every failure and return "", so callers can send the values without null
 * checks. getImei asks TelephonyManager, and getCpuSerial scans /proc/cpuinfo line by line.
 */
package magic;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device identifiers sent with the service requests. An identifier that cannot be read is "".
 */
public final class DeviceUtils {

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            // no permission or no telephony
            return "";
        }
    }

    /** The "Serial" line of /proc/cpuinfo. */
    public static String getCpuSerial() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first "Serial" line that has a colon is used; a "Serial" line without a
                // colon is passed over and the scan goes on.
                if (line.startsWith("Serial")) {
                    int colon = line.indexOf(':');
                    if (colon >= 0) {
                        // The text after the colon is trimmed, so surrounding tabs and spaces are
                        // dropped; a line with nothing after its colon returns "" at once.
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            // unreadable
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return "";
    }
}
