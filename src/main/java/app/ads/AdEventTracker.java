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
    public static void logEvent(@NonNull String eventName, @Nullable Bundle params) {
        SdkLog.logDebugWithTag("AdEventTracker", eventName + " " + params);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(eventName, params);
        }
        AdjustTracker.trackEvent(eventName, params);
    }
}
