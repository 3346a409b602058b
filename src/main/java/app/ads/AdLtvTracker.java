/*
 * Keeps a running lifetime revenue total in the app's private preferences. addAdLtv reads the
 * stored total, adds one revenue amount and writes the sum back. It is synchronized so two
 * concurrent adds cannot both start from the same old total.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * The lifetime ad value in USD, the sum of every paid impression, kept across runs.
 */
public class AdLtvTracker {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
    }

    public static synchronized void addAdLtv(double revenue) {
        Context context = OxAdSdkManager.getInstance().getContext();
        // Without a context from the SDK manager, the revenue is dropped.
        if (context == null) return;
        // Stored as the raw long bits of the double, since SharedPreferences has no double type. A
        // missing key reads as bits 0, which decodes to 0.0.
        double total = getAdLtv(context) + revenue;
        preferences(context).edit().putLong("pref_lt_ad_value", Double.doubleToRawLongBits(total)).apply();
    }

    public static double getAdLtv(Context context) {
        return Double.longBitsToDouble(preferences(context).getLong("pref_lt_ad_value", 0));
    }
}
