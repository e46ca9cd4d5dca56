package com.qihoo.magic.xposed;

import android.content.Context;
import android.util.Log;

import com.qihoo.magic.AppConfig;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Helpers for the plugin share: copies a share image out of the assets and reads a field of an
 * object by reflection.
 */
public class ShareImageHelper {

    private static final String TAG = "ShareImageHelper";

    /**
     * Copies the asset {@code assetName} to the file {@code destPath}. Returns false when the asset
     * cannot be read or the file cannot be written.
     */
    public static boolean copyAsset(Context context, String destPath, String assetName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            if (AppConfig.DEBUG) Log.d(TAG, "copyAsset " + assetName + " failed: " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Value of the field {@code fieldName} declared on the object's class or one of its super
     * classes, or null when there is no such field.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        if (obj == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                if (AppConfig.DEBUG) Log.d(TAG, "getFieldValue " + fieldName + " failed: " + e);
                return null;
            }
        }
        return null;
    }
}
