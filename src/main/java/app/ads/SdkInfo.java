package app.ads;

import android.content.Context;

/**
 * The defaults the AdSdkApi implementations share: the SDK version, the game level (kept for the
 * revenue events' core_level), and the extra parameter and user id, which this SDK only logs.
 */
public class SdkInfo {
    public static final String VERSION = "1.0.0";

    public static String getVersion(AdSdkApi sdk) {
        return VERSION;
    }

    public static void setExtraParameter(AdSdkApi sdk, Context context, String key, String value) {
        SdkLog.logDebug(sdk.getClass().getSimpleName() + " extra parameter " + key + "=" + value);
    }

    public static void setGameLevel(AdSdkApi sdk, Context context, int level) {
        CoreLevelTracker.getInstance().setLevel(level);
    }

    public static void setUserId(AdSdkApi sdk, Context context, String userId) {
        SdkLog.logDebug(sdk.getClass().getSimpleName() + " user id " + userId);
    }
}
