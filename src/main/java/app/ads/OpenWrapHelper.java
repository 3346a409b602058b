package app.ads;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * Hands the SDK's debug flag to the OpenWrap bidder of a MAX ad, as a local extra parameter.
 */
public class OpenWrapHelper {
    private static final String DEBUG_KEY = "openwrap_debug";

    public static void applyDebugMode(MaxAdView adView, boolean debug) {
        adView.setLocalExtraParameter(DEBUG_KEY, debug);
    }

    public static void applyDebugMode(MaxInterstitialAd ad, boolean debug) {
        ad.setLocalExtraParameter(DEBUG_KEY, debug);
    }

    public static void applyDebugMode(MaxRewardedAd ad, boolean debug) {
        ad.setLocalExtraParameter(DEBUG_KEY, debug);
    }
}
