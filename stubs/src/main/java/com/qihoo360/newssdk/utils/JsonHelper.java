/* Stand-in for the maker's news SDK (com.qihoo360.newssdk.utils): JsonHelper puts values into a
 * JSONObject without throwing. */
package com.qihoo360.newssdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static void putStringJo(JSONObject json, String key, String value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putIntJo(JSONObject json, String key, int value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }
}
