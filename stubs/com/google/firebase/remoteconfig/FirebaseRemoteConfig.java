// Stand-in for Firebase Remote Config (not served here): empty until a test or the start's script
// sets values with setValue (the server's part); reads answer what is set.
package com.google.firebase.remoteconfig;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The server's answer for a key; null removes it. */
    public static synchronized void setValue(String key, String value) {
        Log.i("FirebaseRemoteConfig", "setValue " + key + "=" + value);
        if (value == null) values.remove(key); else values.put(key, value);
    }

    public static synchronized void clear() {
        values.clear();
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        synchronized (FirebaseRemoteConfig.class) {
            for (String key : values.keySet()) {
                if (key.startsWith(prefix)) keys.add(key);
            }
        }
        return keys;
    }

    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            String value = values.get(key);
            return value != null ? value : "";
        }
    }

    /** The value as a long; 0 when not set, as the real default for longs. */
    public long getLong(String key) {
        String value = getString(key);
        return value.isEmpty() ? 0 : Long.parseLong(value.trim());
    }
}
