package util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject puts without the checked exception: a value JSON cannot hold is logged and left out.
 */
public class JsonUtils {
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            android.util.Log.w("JsonUtils", "put " + key + ": " + e.getMessage());
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putNumber(JSONObject json, String key, Number value) {
        put(json, key, value);
    }

    public static void putBoolean(JSONObject json, String key, boolean value) {
        put(json, key, value);
    }
}
