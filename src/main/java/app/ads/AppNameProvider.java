package app.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.math.BigDecimal;

/**
 * The app's name and the revenue caches' float sum.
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
}
