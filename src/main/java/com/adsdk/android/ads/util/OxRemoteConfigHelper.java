package com.adsdk.android.ads.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Typed reads of Firebase Remote Config with the caller's default for a missing or unreadable key,
 * and the values the revenue tracking reads. Key names are this class's own.
 */
public class OxRemoteConfigHelper {

    @Nullable
    private static String value(String key) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getKeysByPrefix(key).contains(key) ? config.getString(key) : null;
    }

    public static int getInt(String key, int def) {
        try {
            String v = value(key);
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double getDouble(String key, double def) {
        try {
            String v = value(key);
            return v == null ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBool(String key, boolean def) {
        String v = value(key);
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) return true;
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) return false;
        return def;
    }

    @Nullable
    public static String getString(String key, @Nullable String def) {
        String v = value(key);
        return v == null ? def : v;
    }

    /** Threshold in USD of total_ads_revenue_fb; 0 turns it off. */
    public static double getFBThreshold() {
        return getDouble("total_ads_revenue_fb_threshold", 0);
    }

    /** Threshold in USD of Total_Ads_Revenue_m; 0 turns it off. */
    public static double getTotalAdsRevenueM() {
        return getDouble("total_ads_revenue_m_threshold", 0);
    }

    /** Threshold in USD of Total_Ads_Revenue_n; 0 turns it off. */
    public static double getTotalAdsRevenueN() {
        return getDouble("total_ads_revenue_n_threshold", 0);
    }

    /**
     * The six daily LTV tiers in USD (top 10000, 5000, 3000, 1000, 500, 200), comma separated in
     * "ltv_top_values"; a missing or unreadable entry is 0 (tier off).
     */
    public static double[] getTopValuesConfig() {
        double[] values = new double[6];
        String v = getString("ltv_top_values", "");
        String[] parts = TextUtils.isEmpty(v) ? new String[0] : v.split(",");
        for (int i = 0; i < values.length && i < parts.length; i++) {
            try {
                values[i] = Double.parseDouble(parts[i].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return values;
    }

    /**
     * Whether the app's heap use (percent of the maximum) has reached "memory_limit_" + format
     * (interstitial, rewarded, banner, mrec), so that format is not shown; 0 or missing is off.
     */
    public static boolean isMemoryLimitReached(String format) {
        double limit = getDouble("memory_limit_" + format, 0);
        Runtime runtime = Runtime.getRuntime();
        double used = 100.0 * (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
        return limit > 0 && used >= limit;
    }
}
