package com.adsdk.android.ads;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust event tokens by event name. An event without a token is not sent to Adjust.
 */
public class OxAdjustTokens {
    private final Map<String, String> eventTokens = new HashMap<>();

    public OxAdjustTokens(@NonNull Map<String, String> eventTokens) {
        this.eventTokens.putAll(eventTokens);
    }

    @NonNull
    public Map<String, String> getEventTokens() {
        return eventTokens;
    }
}
