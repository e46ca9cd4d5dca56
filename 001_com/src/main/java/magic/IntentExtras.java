/*
 * Reads single extras from an Intent through the platform getters, catching any RuntimeException
 * thrown while reading (for example when a bundle fails to unparcel) and returning a fallback
 * instead. Primitive readers fall back to the caller's default and object readers to null; the
 * methods share no state and can be called in any order.
 */
package magic;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 从intent中获取数据，取数据时抛出RuntimeException则返回默认值
 */
public class IntentExtras {

    /**
     * 从intent中获取一个整型，如果intent中不存在此key或取得的时候报错，则返回默认值
     * @param defValue 默认值
     */
    public static int getIntExtraSafe(Intent intent, String key, int defValue) {
        // A null intent throws NullPointerException, which is a RuntimeException, so it also
        // yields the fallback.
        try {
            // The supplied default covers both a missing key and a failed read, so callers cannot
            // tell the two apart.
            return intent.getIntExtra(key, defValue);
        } catch (RuntimeException e) {
        }
        return defValue;
    }

    /**
     * 从intent中获取一个字符串，如果intent中不存在此key或取得的时候报错，则返回null
     */
    public static String getStringExtraSafe(Intent intent, String key) {
        try {
            return intent.getStringExtra(key);
        } catch (RuntimeException e) {
        }
        return null;
    }

    /**
     * 从intent中获取一个布尔型，如果intent中不存在此key或取得的时候报错，则返回默认值
     * @param defValue 默认值
     */
    public static boolean getBooleanExtraSafe(Intent intent, String key, boolean defValue) {
        try {
            return intent.getBooleanExtra(key, defValue);
        } catch (RuntimeException e) {
        }
        return defValue;
    }

    /**
     * 从intent中获取一个Parcelable，如果intent中不存在此key或取得的时候报错，则返回null
     * @return T {@link Parcelable} or null
     */
    public static <T extends Parcelable> T getParcelableExtraSafe(Intent intent, String key) {
        try {
            // T is inferred from the call site, so a stored Parcelable of another class fails only
            // at the caller's cast, outside this try.
            return intent.getParcelableExtra(key);
        } catch (RuntimeException e) {
        }
        return null;
    }

    /**
     * 从intent中获取一个Parcelable list，如果intent中不存在此key或取得的时候报错，则返回null
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtraSafe(Intent intent, String key) {
        try {
            return intent.getParcelableArrayListExtra(key);
        } catch (RuntimeException e) {

        }

        return null;
    }
}
