/*
 * Builds analytics events for ad lifecycle steps and sends each through logEvent. logEvent logs
 * the event, passes it to the app's event callback when one is set, and forwards it to
 * AdjustTracker. Each public track method names its event, picks a key array and passes its values
 * in that same order to track. track packs them into a Bundle alongside ad_format and ad_unit_id.
 * The key arrays are shared constants, so their order must match the argument order of every call
 * that uses them.
 */
package app.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;

/**
 * Reports the SDK's analytics events: each goes to the app's event callback and to AdjustTracker
 * (Adjust ad revenue for impressions, token-mapped Adjust events).
 */
public class AdEventTracker {
    /**
     * The callback is looked up on each call, so one set or cleared later takes effect at once.
     * AdjustTracker gets the event whether or not a callback exists.
     */
    public static void logEvent(@NonNull String eventName, @Nullable Bundle params) {
        SdkLog.logDebugWithTag("AdEventTracker", eventName + " " + params);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(eventName, params);
        }
        AdjustTracker.trackEvent(eventName, params);
    }

    /**
     * Each key array lines up index by index with the values a tracking method passes. Moving a
     * key without moving the matching argument stores values under the wrong names.
     */
    private static final String[] LOADED = {"placement", "duration", "status", "network",
            "waterfall", "waterfall_size", "latency", "creative_id", "revenue"};
    private static final String[] DISPLAYED = {"placement", "status", "network", "waterfall",
            "waterfall_size", "latency", "creative_id", "revenue"};
    private static final String[] DISPLAY_FAILED = {"placement", "status", "network", "waterfall",
            "waterfall_size", "creative_id", "error", "duration"};
    private static final String[] CLICKED = {"placement", "status", "network", "waterfall",
            "waterfall_size", "creative_id", "revenue"};
    private static final String[] CLOSED = {"placement", "status", "network", "waterfall",
            "waterfall_size", "latency", "creative_id", "revenue", "shown_duration"};

    /** One ad event: its format and unit, then each value under its key, by type. */
    private static void track(String event, String format, String adUnitId, String[] keys,
                              Object... values) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_format", format);
        bundle.putString("ad_unit_id", adUnitId);
        // The loop runs over keys, not values. A value array shorter than the keys throws
        // ArrayIndexOutOfBoundsException, and extra values are silently dropped.
        for (int i = 0; i < keys.length; i++) {
            Object value = values[i];
            // Autoboxing picks the Bundle type. For example, waterfallSize 3 arrives as an Integer
            // and goes in with putInt, and latency 120L goes in with putLong. Anything else,
            // including null, takes the String cast, so a null value is stored as a null string
            // and a non-String object would throw ClassCastException.
            if (value instanceof Integer) bundle.putInt(keys[i], (Integer) value);
            else if (value instanceof Long) bundle.putLong(keys[i], (Long) value);
            else if (value instanceof Double) bundle.putDouble(keys[i], (Double) value);
            else bundle.putString(keys[i], (String) value);
        }
        logEvent(event, bundle);
    }

    public static void trackAdLoadRequest(String format, String adUnitId, String placement) {
        track("Ad_Load_Request", format, adUnitId, new String[]{"placement"}, placement);
    }

    public static void trackAdLoaded(String format, String adUnitId, String placement, long duration,
                                     String status, String network, String waterfall,
                                     int waterfallSize, long latency, String creativeId,
                                     double revenue) {
        // Values follow LOADED exactly: placement, duration, status, network, waterfall,
        // waterfallSize, latency, creativeId, revenue.
        track("Ad_Loaded", format, adUnitId, LOADED, placement, duration, status, network,
                waterfall, waterfallSize, latency, creativeId, revenue);
    }

    public static void trackAdLoadFailed(String format, String adUnitId, String placement,
                                         String error, long duration) {
        // Uses an inline key array, so only placement, error and duration are recorded besides
        // format and unit.
        track("Ad_Load_Failed", format, adUnitId, new String[]{"placement", "error", "duration"},
                placement, error, duration);
    }

    public static void trackAdShow(String format, String adUnitId, String placement,
                                   String network, String creativeId) {
        track("Ad_Show", format, adUnitId, new String[]{"placement", "network", "creative_id"},
                placement, network, creativeId);
    }

    /** The client's show call, with the limitation that kept it from showing (null if none). */
    public static void trackClientShowAd(String format, String adUnitId, String placement,
                                         String limitation) {
        // A null limitation is stored through putString as a null value under the limitation key.
        track("Ad_Client_Show", format, adUnitId, new String[]{"placement", "limitation"},
                placement, limitation);
    }

    public static void trackAdDisplayed(String format, String adUnitId, String placement,
                                        String status, String network, String waterfall,
                                        int waterfallSize, long latency, String creativeId,
                                        double revenue) {
        track("Ad_Displayed", format, adUnitId, DISPLAYED, placement, status, network, waterfall,
                waterfallSize, latency, creativeId, revenue);
    }

    public static void trackAdDisplayFailed(String format, String adUnitId, String placement,
                                            String status, String network, String waterfall,
                                            int waterfallSize, String creativeId, String error,
                                            long duration) {
        // As DISPLAY_FAILED orders them, error follows creative_id and duration comes last.
        track("Ad_Display_Failed", format, adUnitId, DISPLAY_FAILED, placement, status, network,
                waterfall, waterfallSize, creativeId, error, duration);
    }

    public static void trackAdClicked(String format, String adUnitId, String placement,
                                      String status, String network, String waterfall,
                                      int waterfallSize, String creativeId, double revenue) {
        track("Ad_Clicked", format, adUnitId, CLICKED, placement, status, network, waterfall,
                waterfallSize, creativeId, revenue);
    }

    public static void trackAdClosed(String format, String adUnitId, String placement,
                                     String status, String network, String waterfall,
                                     int waterfallSize, long latency, String creativeId,
                                     double revenue, long shownDuration) {
        // shownDuration is passed last to match the final CLOSED key.
        track("Ad_Closed", format, adUnitId, CLOSED, placement, status, network, waterfall,
                waterfallSize, latency, creativeId, revenue, shownDuration);
    }

    public static void trackUserRewarded(String format, String adUnitId, String placement,
                                         String status, String network, String waterfall,
                                         int waterfallSize, String creativeId, double revenue) {
        // Reuses the CLICKED keys, so a reward event records the same fields as a click:
        // placement, status, network, waterfall, waterfall_size, creative_id and revenue.
        track("Ad_Rewarded", format, adUnitId, CLICKED, placement, status, network, waterfall,
                waterfallSize, creativeId, revenue);
    }

    public static void trackMemoryLimitReached(String format, String adUnitId, String placement) {
        track("Ad_Memory_Limit_Reached", format, adUnitId, new String[]{"placement"}, placement);
    }
}
