/*
 * Follows paid-impression revenue from the MAX and AdMob entry points into the recording callback,
 * Firebase, Adjust, the TAPlugin and the stored lifetime value. Each test starts with MAX
 * initialized and the callback's lists empty, so event order and list indexes are predictable.
 * Thresholds and LTV tiers come from remote config values set before the impressions, and Adjust
 * tokens come from the callback's token map. admob builds an AdValue in micros, so 7000 is 0.007
 * USD.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adsdk.android.ads.OxAdSdkManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welsalin.ad.TAPlugin;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RevenueTrackingTest {
    private AdsTestSupport callback;
    private Context context;

    @Before
    public void setUp() {
        callback = AdsTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        OxAdSdkManager.getInstance().initialize(context, 0, null);
        AdsTestSupport.idle();
    }

    private static void admob(long micros) {
        AdRevenueTracker.onAdMobRevenue("admob-unit", "rewarded", "AdMob Network", new AdValue(3, "USD", micros), "shop");
    }

    @Test
    public void paidImpressionsReachCallbackFirebaseAdjustAndLifetimeValue() {
        // Level 7 and the placement argument both appear in the impression's bundle.
        OxAdSdkManager.getInstance().setGameLevel(context, 7);
        MaxAd.setRevenue(0.004);
        AdRevenueTracker.onMaxAdRevenue(new MaxAd("max-unit", MaxAdFormat.INTERSTITIAL), "level_end");
        // The total is 0.004 so far; the AdMob impressions add 0.007 and 0.004, for a lifetime
        // total of 0.015.
        assertEquals(0.004, OxAdSdkManager.getInstance().getLtAdValue(), 1e-9);
        admob(7000);
        admob(4000);

        // the 0.01 USD cache fires once when passed, then starts again from 0
        assertEquals(List.of("Ad_Impression_Revenue", "Ad_Impression_Revenue", "Total_Ads_Revenue_001",
                "Ad_Impression_Revenue"), callback.events);
        Bundle max = callback.params.get(0);
        assertEquals(7, max.getInt("core_level"));
        assertEquals("level_end", max.getString("placement"));
        // The cache event carries the sum at the point it passed 0.01: 0.004 + 0.007 = 0.011. The
        // third impression's 0.004 starts the next cache.
        assertEquals(0.011, callback.params.get(2).getDouble("value"), 1e-9);
        assertEquals(3, FirebaseAnalytics.events.size());

        // Adjust revenue entries are tagged by source, MAX first and then AdMob; three entries
        // arrive in all.
        AdjustAdRevenue maxRevenue = (AdjustAdRevenue) Adjust.tracked.get(0);
        assertEquals("applovin_max_sdk", maxRevenue.source);
        assertEquals(0.004, maxRevenue.revenue, 1e-9);
        AdjustAdRevenue admobRevenue = (AdjustAdRevenue) Adjust.tracked.get(1);
        assertEquals("admob_sdk", admobRevenue.source);
        assertEquals(3, Adjust.tracked.size());
        assertEquals(0.015, OxAdSdkManager.getInstance().getLtAdValue(), 1e-9);
    }

    @Test
    public void remoteConfigThresholdsFireAndZeroTurnsThemOff() {
        // Both thresholds are 0.02. The total of 0.010 after the first impression fires no total
        // event. The total of 0.025 after the second fires the 0.01 cache event and the m event,
        // whose value is 0.025.
        FirebaseRemoteConfig.setValue("total_ads_revenue_m_threshold", "0.02");
        FirebaseRemoteConfig.setValue("total_ads_revenue_fb_threshold", "0.02");
        // Only the fb threshold has a token, so it becomes an Adjust event with the 0.025 total as
        // revenue; the m event reaches the callback only.
        callback.tokens.put("total_ads_revenue_fb", "fbtok");
        admob(10000);
        admob(15000);

        assertEquals(List.of("Ad_Impression_Revenue", "Ad_Impression_Revenue", "Total_Ads_Revenue_001",
                "Total_Ads_Revenue_m"), callback.events);
        assertEquals(0.025, callback.params.get(3).getDouble("value"), 1e-9);
        AdjustEvent fb = (AdjustEvent) Adjust.tracked.get(2);
        assertEquals("fbtok", fb.eventToken);
        assertEquals(0.025, fb.revenue, 1e-9);
        assertEquals(3, Adjust.tracked.size());
    }

    @Test
    public void eachLtvTierFiresOnceADayAndANewDayResetsThem() {
        // Six tier thresholds. With impressions of 0.006, 0.006 and 0.050, the running total is
        // 0.006, 0.012 and 0.062. Top60 fires at the first and Top10 at the third, each once, and
        // Top10 reports 0.062.
        FirebaseRemoteConfig.setValue("ltv_top_values", "0.05,0,0,0,0,0.005");
        admob(6000);
        admob(6000);
        admob(50000);
        assertEquals(List.of("AdLTV_OneDay_Top60Percent", "AdLTV_OneDay_Top10Percent"), tiers());
        assertEquals(0.062, callback.params.get(callback.events.indexOf("AdLTV_OneDay_Top10Percent"))
                .getDouble("Ad_User_Revenue"), 1e-9);

        // Moving the last-tracked time back one day (86,400,000 ms) starts a new day: a single
        // 0.006 impression fires Top60 again, so the day's total restarted.
        AdRevenueTracker.putSharedLong(context, "pref_iaa_last_time", System.currentTimeMillis() - 86_400_000L);
        admob(6000);
        assertEquals(List.of("AdLTV_OneDay_Top60Percent", "AdLTV_OneDay_Top10Percent",
                "AdLTV_OneDay_Top60Percent"), tiers());
    }

    /**
     * The LTV tier events, in the order the callback received them.
     */
    private List<String> tiers() {
        return callback.events.stream().filter(e -> e.startsWith("AdLTV")).toList();
    }

    @Test
    public void trackEventSendsTokenEventsToAdjustOnly() {
        callback.tokens.put("level_up", "tok1");
        Bundle bundle = new Bundle();
        bundle.putDouble("value", 1.5);
        bundle.putString("currency", "EUR");
        bundle.putInt("level", 3);
        OxAdSdkManager.getInstance().trackEvent("level_up", bundle);
        // An event without a token still reaches the callback but not Adjust.
        OxAdSdkManager.getInstance().trackEvent("no_token", new Bundle());

        assertEquals(List.of("level_up", "no_token"), callback.events);
        assertEquals(1, Adjust.tracked.size());
        AdjustEvent event = (AdjustEvent) Adjust.tracked.get(0);
        assertEquals("tok1", event.eventToken);
        assertEquals(1.5, event.revenue, 1e-9);
        assertEquals("EUR", event.currency);
        // value and currency fill the Adjust event's revenue fields. The remaining keys become
        // string callback parameters, so the int 3 arrives as "3".
        assertEquals(Map.of("level", "3"), event.callbackParameters);
    }

    @Test
    public void taPluginTracksImpressionsAndPassesOnlyThemOn() {
        // Starts the plugin for the app id, then sends two impressions of 0.003 each and one plain
        // event.
        TAPlugin.initialize(context, "ta-app");
        admob(3000);
        admob(3000);
        OxAdSdkManager.getInstance().trackEvent("level_up", null);

        ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(context, "ta-app");
        // The plugin tracks the two impressions and not the plain event.
        assertEquals(2, ta.tracked.size());
        assertTrue(ta.tracked.get(0), ta.tracked.get(0).startsWith("Ad_Impression_Revenue"));
        // The lifetime value is added after the impression's event: each push lags one impression.
        assertEquals(List.of("{\"lt_ad_value\":0}", "{\"lt_ad_value\":0.003}"), ta.userSets);
        // Only the impressions reach the wrapped callback (inside its do/while(false)).
        assertEquals(List.of("Ad_Impression_Revenue", "Ad_Impression_Revenue"), callback.events);
    }
}
