/*
 * Turns per-impression ad revenue from AppLovin MAX and AdMob into analytics events and persisted
 * running totals. Each impression callback logs an Ad_Impression_Revenue event and then calls
 * accumulateIaaValue. That method keeps a per-day total in micros in the "MavlADSDK_sp"
 * preferences file, restarting it and clearing the tier flags when the local calendar day changes.
 * It checks the total against remote-configured LTV tier thresholds, then passes the single
 * impression's amount into four threshold-gated caches kept in the default shared preferences. A
 * tier event is logged only while its stored flag reads true, and the flag is set false and saved
 * right after.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdRevenueTracker {

    
    /**
     * Sends the same amount under both "value" and "revenue" in USD. Its only caller here is
     * reportTroasRevenue, once that cache reaches its fixed threshold.
     */
    public static void logTotalAdsRevenue(double revenue) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putDouble("revenue", revenue);
        bundle.putString("currency", "USD");
        AdEventTracker.logEvent("Total_Ads_Revenue_001", bundle);
    }


    /**
     * Buffers revenue in a float cache, combined by AppNameProvider.addRevenue, until it reaches
     * 0.01 USD. It then logs the cached amount and zeroes the cache; below the threshold it stores
     * the new value and logs nothing.
     */
    public static void reportTroasRevenue(Context context, double revenue) {
        final String KEY_CACHE = "pref_TaichiTroasCache";
        final double THRESHOLD = 0.01;

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        float previousCache = prefs.getFloat(KEY_CACHE, 0f);
        float newCache = AppNameProvider.addRevenue(previousCache, revenue);

        if (newCache >= THRESHOLD) {
            // Converting through the float's decimal text keeps the short form, so 0.1f becomes
            // 0.1 rather than the widened 0.10000000149011612.
            logTotalAdsRevenue(Double.valueOf(String.valueOf(newCache)));
            // The cache is zeroed rather than reduced by the threshold, so any excess above 0.01
            // is reported in this event and not carried forward.
            prefs.edit().putFloat(KEY_CACHE, 0f).apply(); // reset
        } else {
            prefs.edit().putFloat(KEY_CACHE, newCache).apply(); // update
        }
    }

    public static void reportFbRevenue(Context context, double revenue) {
        double threshold = OxRemoteConfigHelper.getFBThreshold();
        // A zero or negative remote threshold turns this cache off entirely. Revenue arriving
        // while it is off is not buffered for later.
        if (threshold <= 0) return;

        final String KEY_CACHE = "pref_TaichiTroasFBCache";

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        float previousCache = prefs.getFloat(KEY_CACHE, 0f);
        float newCache = AppNameProvider.addRevenue(previousCache, revenue);

        // The float cache is widened to double for the comparison against the remote threshold.
        if (newCache >= threshold) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", Double.valueOf(String.valueOf(newCache)));
            bundle.putDouble("revenue", Double.valueOf(String.valueOf(newCache)));
            bundle.putString("currency", "USD");
            // This cache reports to AdjustTracker, not AdEventTracker, under its own lowercase
            // event name.
            AdjustTracker.trackEvent("total_ads_revenue_fb", bundle);

            prefs.edit().putFloat(KEY_CACHE, 0f).apply(); // reset
        } else {
            prefs.edit().putFloat(KEY_CACHE, newCache).apply(); // update
        }
    }

    public static void reportTotalRevenueM(Context context, double revenue) {
        double threshold = OxRemoteConfigHelper.getTotalAdsRevenueM();
        // This cache follows the same pattern with its own remote threshold and key. Its event
        // carries only "value" and "currency", without "revenue".
        if (threshold <= 0) return;

        final String KEY_CACHE = "pref_TaichiMTroasCache";

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        float previousCache = prefs.getFloat(KEY_CACHE, 0f);
        float newCache = AppNameProvider.addRevenue(previousCache, revenue);

        if (newCache >= threshold) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", Double.valueOf(String.valueOf(newCache)));
            bundle.putString("currency", "USD");
            AdEventTracker.logEvent("Total_Ads_Revenue_m", bundle);

            prefs.edit().putFloat(KEY_CACHE, 0f).apply(); // reset
        } else {
            prefs.edit().putFloat(KEY_CACHE, newCache).apply(); // update
        }
    }

    public static void reportTotalRevenueN(Context context, double revenue) {
        double threshold = OxRemoteConfigHelper.getTotalAdsRevenueN();
        // This cache works like the M cache but uses a separate threshold, key and event name, so
        // the two accumulate independently.
        if (threshold <= 0) return;

        final String KEY_CACHE = "pref_TaichiNTroasCache";

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        float previousCache = prefs.getFloat(KEY_CACHE, 0f);
        float newCache = AppNameProvider.addRevenue(previousCache, revenue);

        if (newCache >= threshold) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", Double.valueOf(String.valueOf(newCache)));
            bundle.putString("currency", "USD");
            AdEventTracker.logEvent("Total_Ads_Revenue_n", bundle);

            prefs.edit().putFloat(KEY_CACHE, 0f).apply(); // reset
        } else {
            prefs.edit().putFloat(KEY_CACHE, newCache).apply(); // update
        }
    }

    /**
     * Converts micros to USD and feeds the value into each cumulative revenue cache.
     */
    public static void trackAdRevenue(Context context, long valueMicros) {
        // Divides by a double so fractions survive, e.g. 2500 micros becomes 0.0025 USD.
        double revenue = valueMicros / 1_000_000.0;
        // All four caches get the same per-impression amount. Each uses its own key, so their
        // order does not change the results.
        reportTroasRevenue(context, revenue);
        reportFbRevenue(context, revenue);
        reportTotalRevenueM(context, revenue);
        reportTotalRevenueN(context, revenue);
    }

    /**
     * iaaValue is the day's cumulative total in micros. The remote array is read at indexes 0 to 5
     * as USD thresholds for the top 10% down to the top 60% tiers.
     */
    public static void reportTopLtvPercentiles(Context context, long iaaValue) {
        double[] topValues = OxRemoteConfigHelper.getTopValuesConfig();
        double top10Percent = topValues[0];
        double top20Percent = topValues[1];
        double top30Percent = topValues[2];
        double top40Percent = topValues[3];
        double top50Percent = topValues[4];
        double top60Percent = topValues[5];

        // A zero or negative total skips every tier check.
        if (iaaValue > 0) {
            IaaTierFlags flags = loadLtvState(context);

            // One bundle, carrying the cumulative total in USD, is shared by every tier event
            // fired in this call.
            Bundle bundle = new Bundle();
            double userRevenue = iaaValue / 1_000_000.0;
            bundle.putDouble("Ad_User_Revenue", userRevenue);
            bundle.putDouble("value", userRevenue);
            bundle.putDouble("revenue", userRevenue);
            bundle.putString("currency", "USD");

            // Each threshold is scaled to micros before comparing, e.g. 0.05 gives 50000, so a
            // total of 60000 qualifies; a threshold of 0 disables its tier. Tiers are checked from
            // 60% down to 10%, so one call can fire several tiers. Since setDailyLevel is called
            // in that order, the level ends at 2 if any top-30, 20 or 10 tier fired.
            if (top60Percent != 0 && iaaValue > (top60Percent * 1_000_000)) {
                if (flags.getTop60()) {
                    AdEventTracker.logEvent("AdLTV_OneDay_Top60Percent", bundle);
                    flags.setTop60(false);
                    // The flags are saved right after each tier fires, so the next impression of
                    // the day sees that tier as already done.
                    saveLtvState(context, flags);
                    KeywordManager.getInstance().setDailyLevel(1);
                }
            }

            if (top50Percent != 0 && iaaValue > (top50Percent * 1_000_000)) {
                if (flags.getTop50()) {
                    AdEventTracker.logEvent("AdLTV_OneDay_Top50Percent", bundle);
                    flags.setTop50(false);
                    saveLtvState(context, flags);
                    KeywordManager.getInstance().setDailyLevel(1);
                }
            }

            if (top40Percent != 0 && iaaValue > (top40Percent * 1_000_000)) {
                if (flags.getTop40()) {
                    AdEventTracker.logEvent("AdLTV_OneDay_Top40Percent", bundle);
                    flags.setTop40(false);
                    saveLtvState(context, flags);
                    KeywordManager.getInstance().setDailyLevel(1);
                }
            }
            if (top30Percent != 0 && iaaValue > (top30Percent * 1_000_000)) {
                if (flags.getTop30()) {
                    AdEventTracker.logEvent("AdLTV_OneDay_Top30Percent", bundle);
                    flags.setTop30(false);
                    saveLtvState(context, flags);
                    KeywordManager.getInstance().setDailyLevel(2);
                }
            }
            if (top20Percent != 0 && iaaValue > (top20Percent * 1_000_000)) {
                if (flags.getTop20()) {
                    AdEventTracker.logEvent("AdLTV_OneDay_Top20Percent", bundle);
                    flags.setTop20(false);
                    saveLtvState(context, flags);
                    KeywordManager.getInstance().setDailyLevel(2);
                }
            }
            if (top10Percent != 0 && iaaValue > (top10Percent * 1_000_000)) {
                if (flags.getTop10()) {
                    AdEventTracker.logEvent("AdLTV_OneDay_Top10Percent", bundle);
                    flags.setTop10(false);
                    saveLtvState(context, flags);
                    KeywordManager.getInstance().setDailyLevel(2);
                }
            }

        }

    }


    /**
     * Passing null deletes the stored JSON, and loadLtvState then returns fresh flags;
     * accumulateIaaValue does this when a new day starts.
     */
    public static void saveLtvState(Context context, IaaTierFlags flags) {
        if (flags != null) {
            String json = new Gson().toJson(flags);
            putSharedString(context, "pref_iaa_ltv_value", json);
        } else {
            removeSharedKey(context, "pref_iaa_ltv_value");
        }
    }

    /**
     * The empty-string default makes Gson return null, and parse errors are caught. Both cases
     * fall back to a new IaaTierFlags.
     */
    public static IaaTierFlags loadLtvState(Context context) {
        try {
            String json = getSharedString(context, "pref_iaa_ltv_value", "");
            IaaTierFlags flags = new Gson().fromJson(json, IaaTierFlags.class);
            return flags != null ? flags : new IaaTierFlags();
        } catch (Exception e) {
            return new IaaTierFlags();
        }
    }


    /**
     * The very first call stores the current time and counts as the same day. On a later call, a
     * different local date stores the new time and returns false, so only the first call of each
     * new day returns false.
     */
    public static boolean isSameDayAsLastIaa(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastTime = getSharedLong(context, "pref_iaa_last_time", -1);
        if (lastTime == -1) {
            putSharedLong(context, "pref_iaa_last_time", currentTime);
            return true;
        }
        try {
            // Formatting and then parsing truncates each timestamp to local midnight before the
            // year, month and day fields are compared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date lastDate = sdf.parse(sdf.format(new Date(lastTime)));
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTime(lastDate);
            Date nowDate = sdf.parse(sdf.format(new Date()));
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(nowDate);
            boolean isSameDay = nowCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)
                    && nowCal.get(Calendar.MONTH) == lastCal.get(Calendar.MONTH)
                    && nowCal.get(Calendar.DAY_OF_MONTH) == lastCal.get(Calendar.DAY_OF_MONTH);
            if (isSameDay) {
                return true;
            } else {
                putSharedLong(context, "pref_iaa_last_time", currentTime);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This return is reached only after an exception. The stored time is left unchanged in
        // that case.
        return false;
    }


    public static void accumulateIaaValue(Context context, long iaaValue) {

        long currentDayIaaValue = getSharedLong(context, "pref_iaa_value", 0);
        SdkLog.logDebugWithTag("OxAdValue", " currentDayIaaValue " + currentDayIaaValue + " iaaValue " + iaaValue);

        long targetIaaValue;
        if (isSameDayAsLastIaa(context)) {
            // Computing the headroom first avoids long overflow. For example, with current =
            // Long.MAX_VALUE - 10 and iaaValue = 20, the headroom of 10 is less than 20, so the
            // total clamps at Long.MAX_VALUE.
            long remaining = Long.MAX_VALUE - currentDayIaaValue;
            if (remaining >= iaaValue) {
                targetIaaValue = currentDayIaaValue + iaaValue;
            } else {
                targetIaaValue = Long.MAX_VALUE;
            }
        } else {
            // A new day clears the tier flags and restarts the total from this impression alone.
            saveLtvState(context, null);
            targetIaaValue = iaaValue;
        }

        SdkLog.logDebugWithTag("OxAdValue", " targetIaaValue " + targetIaaValue / 1000000D);
        putSharedLong(context, "pref_iaa_value", targetIaaValue);
        // Tier checks use the cumulative total, while trackAdRevenue gets only this impression's
        // micros.
        reportTopLtvPercentiles(context, targetIaaValue);
        trackAdRevenue(context, iaaValue);
    }


    public static void onMaxAdRevenue(@NonNull final MaxAd ad,@Nullable  String scene) {

        // MAX reports revenue in USD, so it is scaled to micros here. The later longValue
        // truncates the fraction, e.g. 0.0000125 USD becomes 12.5 and then 12.
        double adRevenue = ad.getRevenue() * 1e6;
        // The country comes from the AppLovin SDK configuration, fetched with the context held by
        // OxAdSdkManager.
        String countryCode = AppLovinSdk.getInstance(OxAdSdkManager.getInstance().getContext()).getConfiguration().getCountryCode();
        String adUnitId = ad.getAdUnitId();
        String networkName = ad.getNetworkName();


        String placement = ad.getPlacement();

        MaxAdFormat format = ad.getFormat();


        final Bundle params = new Bundle();
        params.putString("adUnitIdentifier", adUnitId); // The ad unit ID
        params.putString("networkName", networkName); // The ad network that showed the ad
        params.putString("networkPlacement", ad.getNetworkPlacement()); // The ad network placement ID
        params.putString("creativeIdentifier", ad.getCreativeId()); // The ad creative ID
        params.putString("placement", !TextUtils.isEmpty(placement) ? placement : scene); // Falls back to the caller's scene
        params.putDouble("value", adRevenue / 1e6);//广告收入
        params.putDouble("revenue", adRevenue / 1e6);//广告收入
        params.putString("adformat", format.getLabel());
        params.putString("country", countryCode);
        params.putString("ad_platform", "MAX");
        params.putString("currency", "USD"); // Revenue values are in USD
        // Tags each impression event with the current level from CoreLevelTracker.
        params.putInt("core_level", CoreLevelTracker.getInstance().getLevel());

        SdkLog.logDebugWithTag("OxAdValue", params.toString());
        AdEventTracker.logEvent("Ad_Impression_Revenue", params);
        // The same bundle goes to both the app's event tracker and Firebase.
        FirebaseTracker.getInstance().logEvent("Ad_Impression_Revenue", params);

        accumulateIaaValue(OxAdSdkManager.getInstance().getContext(), Double.valueOf(adRevenue).longValue());
        // AdLtvTracker is given the raw USD amount, not micros.
        AdLtvTracker.addAdLtv(ad.getRevenue());
    }

    /**
     * AdMob already reports micros, so they pass to accumulateIaaValue unchanged. Placement is
     * always the caller's scene, with no ad-supplied fallback.
     */
    public static void onAdMobRevenue(String adUnitId,
                                final String adFormat, final String networkName, final AdValue adValue, @Nullable String scene) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", adValue.getValueMicros() / 1_000_000.0);
        bundle.putDouble("revenue", adValue.getValueMicros() / 1_000_000.0);
        bundle.putString("placement", scene);
        bundle.putString("currency", "USD");
        // The precision type is stored as the decimal text of its integer code.
        bundle.putString("precisionType", String.valueOf(adValue.getPrecisionType()));
        bundle.putString("networkName", networkName);
        bundle.putString("adUnitIdentifier", adUnitId);
        bundle.putString("adformat", adFormat);
        bundle.putString("ad_platform", "AdMob");
        bundle.putInt("core_level", CoreLevelTracker.getInstance().getLevel());

        SdkLog.logDebugWithTag("OxAdValue", bundle.toString());
        AdEventTracker.logEvent("Ad_Impression_Revenue", bundle);
        FirebaseTracker.getInstance().logEvent("Ad_Impression_Revenue", bundle);

        accumulateIaaValue(OxAdSdkManager.getInstance().getContext(), adValue.getValueMicros());
        AdLtvTracker.addAdLtv(adValue.getValueMicros() / 1_000_000.0D);
    }

    // ===============================
    // ✅ SharedPreferences 工具方法
    // ===============================
    public static void putSharedString(Context context, String key, String value) {
        // Every helper below uses the private "MavlADSDK_sp" file, which is separate from the
        // default preferences used by the four revenue caches. apply() commits to memory at once
        // and writes to disk asynchronously.
        SharedPreferences sp = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getSharedString(Context context, String key, String defval) {
        SharedPreferences sp = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        return sp.getString(key, defval);
    }

    /**
     * The removal is used by saveLtvState when it is given null, so loadLtvState later falls back
     * to fresh flags.
     */
    public static void removeSharedKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void putSharedLong(Context context, String key, long val) {
        SharedPreferences sp = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    /**
     * The default is returned when the key is absent. isSameDayAsLastIaa relies on this with -1 to
     * detect its first run.
     */
    public static long getSharedLong(Context context, String key, long defval) {
        SharedPreferences sp = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        return sp.getLong(key, defval);
    }

}
