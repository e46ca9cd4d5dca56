/*
 * Lazy singleton that stores and checks the lock password. setPassword and checkPassword both pass
 * the input through digest, so a check succeeds only when the two digests are equal, and the plain
 * text is never written.
 */
package magic;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app lock's password. Only its SHA-256 digest is stored, in the same store as the
 * "lock_switch" setting.
 */
public class LockManager {
    private static final String KEY_PASSWORD = "lock_password";
    private static LockManager sInstance;

    public static synchronized LockManager getInstance() {
        if (sInstance == null) {
            sInstance = new LockManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return Pref.getSharedPreferences(null);
    }

    public boolean isPasswordSet() {
        // An empty stored string counts as no password, the same as a missing one.
        return !TextUtils.isEmpty(prefs().getString(KEY_PASSWORD, null));
    }

    public void setPassword(String password) {
        prefs().edit().putString(KEY_PASSWORD, digest(password)).apply();
    }

    public boolean checkPassword(String password) {
        String stored = prefs().getString(KEY_PASSWORD, null);
        // When no digest is stored the check always fails, even for an empty password.
        return stored != null && stored.equals(digest(password));
    }

    private static String digest(String password) {
        try {
            // password must not be null. Taking its UTF-8 bytes makes the digest the same whatever
            // the device's default charset.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking to 0-255 gives two lowercase hex digits per byte, 64 characters in all;
                // byte -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 and UTF-8 are required on every Java platform, so these blocks turn failures
            // that should not occur into unchecked errors.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
