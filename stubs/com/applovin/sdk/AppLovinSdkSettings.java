// Stand-in for AppLovin's AppLovinSdkSettings (the MAX SDK is not served here): keeps and logs what
// the app sets.
package com.applovin.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean muted;
    private String userIdentifier;

    public void setMuted(boolean muted) {
        Log.i(AppLovinSdk.TAG, "setMuted " + muted);
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i(AppLovinSdk.TAG, "setUserIdentifier " + userIdentifier);
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setExtraParameter(String key, String value) {
        Log.i(AppLovinSdk.TAG, "setExtraParameter " + key + "=" + value);
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    /**
     * Verbose logging is only logged here and never kept, unlike the MAX SDK, which turns on more
     * of its own logs.
     */
    public void setVerboseLogging(boolean enabled) {
        Log.i(AppLovinSdk.TAG, "setVerboseLogging " + enabled);
    }
}
