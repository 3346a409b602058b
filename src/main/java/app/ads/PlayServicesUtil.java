/*
 * Reports whether Google Play services is present, as a ConnectionResult code.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;

/**
 * Whether Google Play services is installed on the device.
 */
public class PlayServicesUtil {
    public static int checkAvailability(Context context) {
        try {
            // Checks only that the package is installed, so any installed version gives SUCCESS.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
