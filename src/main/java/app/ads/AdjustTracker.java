/*
 * Static bridge to Adjust. trackEvent reports ad revenue for the impression revenue event. It then
 * looks up the event name's Adjust token and, if one is found, sends an event that takes its
 * revenue from the bundle's value and currency and its remaining entries as callback parameters.
 */
package app.ads;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adsdk.android.ads.OxAdjustTokens;

public class AdjustTracker {
    public static void trackAdImpressionRevenue(String adPlatForm, double revenue, String networkName, String adUnitIdentifier, String placement) {
        AdjustAdRevenue adRevenue;
        // Maps the platform to an Adjust revenue source: "AdMob" gives admob_sdk, while "MAX",
        // null or any other value gives applovin_max_sdk.
        if ("MAX".equals(adPlatForm)) {
            adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        } else if ("AdMob".equals(adPlatForm)) {
            adRevenue = new AdjustAdRevenue("admob_sdk");
        } else {
            adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        }
        adRevenue.setRevenue(revenue, "USD");    //只传美元
        adRevenue.setAdRevenueNetwork(networkName);
        adRevenue.setAdRevenueUnit(adUnitIdentifier);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void trackEvent(String eventName, Bundle bundle) {
        if ("Ad_Impression_Revenue".equals(eventName) && bundle != null) {
            //Ads impression revenue
            String adPlatForm = bundle.getString("ad_platform");
            // Bundle.getDouble yields 0.0 when the key is absent, so a missing revenue is reported
            // as zero.
            double revenue = bundle.getDouble("revenue");
            String networkName = bundle.getString("networkName");
            String adUnitIdentifier = bundle.getString("adUnitIdentifier");
            String placement = bundle.getString("placement");
            trackAdImpressionRevenue(adPlatForm, revenue, networkName, adUnitIdentifier, placement);
        }

        // The revenue event does not return here; it still goes through token lookup.
        OxAdjustTokens adjustTokens = AdjustTokenProvider.getAdjustTokens();
        if (adjustTokens == null) {
            return;
        }
        String eventToken = adjustTokens.getEventTokens().get(eventName);
        // will not get an event token if the Adjust event needs not to be log
        if (TextUtils.isEmpty(eventToken)) {
            // Only this event name gets a warning; every other event without a token is dropped
            // silently.
            if ("total_ads_revenue_fb".equals(eventName)) {
                SdkLog.logWarning("The token of event " + eventName+ " isn't provider.So it will not be tracked to Adjust");
            }
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        if (bundle != null) {
            boolean isValueParameterSet = false;
            // use "value" and "currency" as the event revenue when both are present
            if (bundle.containsKey("value") && bundle.containsKey("currency")) {
                double valueParameter = bundle.getDouble("value");
                String currency = bundle.getString("currency");
                adjustEvent.setRevenue(valueParameter, currency);
                isValueParameterSet = true;
            }
            // Add all non-value parameters as additional callback parameters.
            for (String key : bundle.keySet()) {
                // Value and currency are skipped only when both were used as revenue; if just one
                // is present, it is sent as a callback parameter.
                if (isValueParameterSet && ("value".equals(key) || "currency".equals(key)))
                    continue;
                // Concatenation turns null into "null", which is kept; only values printing as an
                // empty string are dropped, so 3 becomes "3".
                String value = bundle.get(key) + "";
                if (!TextUtils.isEmpty(value))
                    adjustEvent.addCallbackParameter(key, value);
            }
        }
        Adjust.trackEvent(adjustEvent);
    }
}
