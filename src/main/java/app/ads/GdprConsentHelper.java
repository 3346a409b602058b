package app.ads;

import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * Applies the saved consent choice to the ad SDK when GDPR applies: consent only once the user
 * accepted (1); a rejection (0) or no choice yet (-1) gives none.
 */
public class GdprConsentHelper {
    public static void applyDefaultGdprConsent(Context context) {
        int saved = ConsentDialogManager.getInstance(context).getPreferences().getInt("pref_custom_consent_string", -1);
        OxAdSdkManager.getInstance().setHasUserConsent(saved == 1, context);
    }
}
