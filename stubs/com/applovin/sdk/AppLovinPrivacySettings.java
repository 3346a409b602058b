// Stand-in for AppLovin's AppLovinPrivacySettings (the MAX SDK is not served here): keeps and logs
// the user's consent.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    static volatile Boolean consent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i(AppLovinSdk.TAG, "setHasUserConsent " + hasUserConsent);
        consent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return Boolean.TRUE.equals(consent);
    }
}
