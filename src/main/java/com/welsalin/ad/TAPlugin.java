/*
 * Copies ad revenue impressions from the ad SDK into ThinkingData analytics. initialize creates
 * the shared analytics instance and then swaps the ad manager's event callback for
 * TrackingEventCallback, which wraps the previous callback. The wrapper passes the token and
 * day-count queries straight to the wrapped callback. Revenue events are tracked with their ad
 * details and the lifetime value is stored as a user property before the event is forwarded.
 */
package com.welsalin.ad;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TAPlugin {
    /**
     * Stays null until initialize runs; onTrackEvent tests it before tracking.
     */
    private static ThinkingAnalyticsSDK analytics;

    /**
     * initialize thinking analytics sdk, and register callback for ad-value
     *
     * @param context context
     * @param appID TA server app-id
     */
    public static void initialize(Context context, String appID) {
        analytics = ThinkingAnalyticsSDK.sharedInstance(context, appID);
        // Generate thinking analytics event for OxAdSdk
        OxAdSdkManager oxAdManager = OxAdSdkManager.getInstance();
        // Wraps whatever callback the manager holds at this moment; calling initialize again wraps
        // the wrapper, and a callback set later replaces it.
        oxAdManager.setAdEventCallback(new TrackingEventCallback(oxAdManager.getAdEventCallback()));
    }

    /**
     * Decorator around the previously installed callback; only onTrackEvent adds behaviour.
     */
    private static class TrackingEventCallback extends AdEventCallback {
        private final AdEventCallback delegate;

        public TrackingEventCallback(AdEventCallback callback) {
            delegate = callback;
        }

        @NonNull
        @Override
        public OxAdjustTokens getAdjustTokens() {
            return delegate.getAdjustTokens();
        }

        @Override
        public int getDayCountSinceInstall() {
            return delegate.getDayCountSinceInstall();
        }

        @Override
        public void onTrackEvent(@NonNull String event, @Nullable Bundle params) {
            // The do-while(false) lets each break jump to the end: when analytics is null or the
            // event is not Ad_Impression_Revenue, the event is neither tracked nor forwarded.
            do {
                if (analytics == null)
                    break;
                if (!"Ad_Impression_Revenue".equals(event))
                    break;
                try {
                    JSONObject properties = new JSONObject();
                    // Missing bundle keys give null strings and a revenue of 0.0 rather than
                    // failing.
                    properties.put("adformat", params.getString("adformat"));
                    properties.put("placement", params.getString("placement"));
                    properties.put("revenue", params.getDouble("revenue"));
                    properties.put("adUnitIdentifier", params.getString("adUnitIdentifier"));
                    properties.put("networkName", params.getString("networkName"));
                    properties.put("ad_platform", params.getString("ad_platform"));
                    properties.put("networkPlacement", params.getString("networkPlacement"));
                    properties.put("creativeIdentifier", params.getString("creativeIdentifier"));
                    analytics.track(event, properties);
                    JSONObject userProps = new JSONObject();
                    // Read at each event, so the user property is overwritten with the manager's
                    // latest value.
                    userProps.put("lt_ad_value", OxAdSdkManager.getInstance().getLtAdValue());
                    analytics.user_set(userProps);
                } catch (JSONException e) {
                }
                // Still reached when building the JSON threw, because the catch above swallows it.
                delegate.onTrackEvent(event, params);
            } while (false);
        }
    }
}
