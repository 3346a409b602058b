package app.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;

/**
 * The app's name, the revenue caches' float sum and whether a network is up.
 */
public class AppNameProvider {
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : null;
    }

    /**
     * Adds in decimal so that 0.003f + 0.007 gives 0.01f, not 0.0099999.
     */
    public static float addRevenue(float cache, double revenue) {
        return new BigDecimal(String.valueOf(cache)).add(BigDecimal.valueOf(revenue)).floatValue();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
